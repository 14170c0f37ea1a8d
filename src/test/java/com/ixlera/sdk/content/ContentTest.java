/*
 * Exercises the content module against the stub SDK server. It covers fetching one document and a
 * document list, fetching recommendations, and fetching the screen view along with the
 * "screen.content" event that fetch sends. It then covers the ContentWidget in slider and grid
 * layouts. The widget's listeners append to one shared reports list, so tests can assert the exact
 * order of loading, load, click and like callbacks. Events are read through a helper that first
 * idles the main looper for the tracker's auto-flush timeout, so queued events get posted.
 */
package com.ixlera.sdk.content;

import static com.ixlera.sdk.FreshSdk.waitFor;
import static com.ixlera.sdk.FreshSdk.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.R;
import com.ixlera.sdk.content.model.BaseModel;
import com.ixlera.sdk.content.model.DocumentsApiQuery;
import com.ixlera.sdk.content.model.ScreenViewResponse;
import com.ixlera.sdk.content.model.recommendation.RecommendationRequestBody;
import com.ixlera.sdk.content.model.recommendation.RecommendationResponse;
import com.ixlera.sdk.content.widgets.ContentWidget;
import com.ixlera.sdk.content.widgets.action.ImageButtonCustomAction;
import com.ixlera.sdk.content.widgets.action.PredefinedActionType;
import com.ixlera.sdk.content.widgets.dataModel.Recommendation;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBaseLayout;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBasicProductItemLayout;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetGridLayout;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetHorizontalSliderLayout;
import com.ixlera.sdk.content.widgets.listener.OnActionItemStateListener;
import com.ixlera.sdk.content.widgets.listener.OnContentWidgetListener;
import com.ixlera.sdk.content.widgets.model.ContentWidgetAppearance;
import com.ixlera.sdk.content.widgets.model.ContentWidgetOptions;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.error.HttpErrorCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.sdk.SdkServer;

/** Documents, recommendations and the screen view arrive from the SDK backend stand-in, and the widget shows its items and reports them. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Replaced in each setup by a freshly started server.
     */
    private static SdkServer server;
    /**
     * Listener callbacks in the order they fired, such as "loading true", "loaded 3", "clicked
     * W-1003".
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * Last layout params passed to onSizeChange, kept for the height check in the grid test.
     */
    private ViewGroup.LayoutParams size;

    @Before
    public void buildSdk() throws Exception {
        server = FreshSdk.server();
        FreshSdk.builder("content-test-key").build();
    }

    private static List<JsonObject> events(String type) {
        // Each call advances the looper by the flush timeout, so repeated checks inside waitFor
        // keep letting queued events go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Ixlera.settings.tracker.autoFlushTimeout));
        // Matches on the event's "type" field among all events the server has received.
        return server.events().stream().filter(e -> type.equals(e.get("type").getAsString())).collect(Collectors.toList());
    }

    @Test
    public void documentsRecommendationsAndTheScreenViewArrive() throws Exception {
        // A single document comes back as a map; the "version" field is a string.
        assertEquals("2", ((Map<?, ?>) result(Content.getDocument("wine-of-the-month"))).get("version"));
        DocumentsApiQuery query = new DocumentsApiQuery();
        // Asks for documents of schema type "article", version 1; the server answers with two
        // slugs, in the order asserted below.
        query.type = DocumentsApiQuery.DocumentsApiQueryType.SCHEMA;
        query.typeValue = "article";
        query.version = "1";
        assertEquals(List.of("wine-of-the-month", "tasting-evening"), result(Content.getDocuments(query)).stream()
                .map(document -> ((Map<?, ?>) document).get("slug")).collect(Collectors.toList()));

        // Recommendations for campaign slug "similar-wines" seeded with product W-1001 return
        // three other products and the campaign id.
        RecommendationResponse recommendations = result(Content.getRecommendations("similar-wines", new RecommendationRequestBody().setProductId("W-1001")));
        assertEquals("rec-similar-wines", recommendations.getCampaignId());
        assertEquals(List.of("W-1002", "W-1003", "W-1004"), recommendations.getData().stream().map(Recommendation::getItemId).collect(Collectors.toList()));

        // Fetching the screen view also sends a custom event whose params carry the returned view
        // id.
        ScreenViewResponse view = result(Content.getScreenView());
        assertEquals("sv-guests-home", view.getId());
        assertEquals(List.of("all"), view.getAudience().getIds());
        assertEquals("Dołącz do klubu", view.getContent().get("banner"));
        waitFor(() -> events("custom").stream().anyMatch(e -> "screen.content".equals(e.get("action").getAsString())
                && "sv-guests-home".equals(e.getAsJsonObject("params").get("viewId").getAsString())));
    }

    /**
     * Builds a widget whose item layout shows the sale price and has a like button, with both
     * listeners writing into reports. Because onStateCheck always returns false, every item starts
     * unselected, so the first tap on a like button reports "liked".
     */
    private ContentWidget widget(String slug, String productId, ContentWidgetBaseLayout layout) {
        ContentWidgetOptions options = new ContentWidgetOptions();
        options.slug = slug;
        options.productId = productId;
        ContentWidgetAppearance appearance = new ContentWidgetAppearance();
        appearance.layout = layout;
        ContentWidgetBasicProductItemLayout itemLayout = new ContentWidgetBasicProductItemLayout();
        itemLayout.isItemSalePriceVisible = true;
        ImageButtonCustomAction like = new ImageButtonCustomAction();
        like.defaultStateDrawable = new ColorDrawable(Color.GRAY);
        like.selectedStateDrawable = new ColorDrawable(Color.RED);
        // With this predefined action, a tap also sends a "product.like" custom event for the
        // item, which the first widget test waits for.
        like.predefinedAction = PredefinedActionType.SEND_LIKE_EVENT;
        like.listener = new OnActionItemStateListener() {
            @Override
            public boolean onStateCheck(BaseModel model) {
                return false;
            }

            @Override
            public void onReceiveClickAction(Recommendation recommendation, boolean selected, ImageButton actionButton) {
                reports.add((selected ? "liked " : "unliked ") + recommendation.getItemId());
            }
        };
        itemLayout.setItemAction(like);
        appearance.itemLayout = itemLayout;

        ContentWidget widget = new ContentWidget(options, appearance);
        widget.setOnContentWidgetListener(new OnContentWidgetListener() {
            @Override
            public void onLoading(ContentWidget widget, boolean loading) {
                reports.add("loading " + loading);
            }

            @Override
            public void onLoad(ContentWidget widget) {
                // The item count is read from the RecyclerView with id horizontal_slider, which
                // the grid layout uses as well.
                reports.add("loaded " + ((RecyclerView) widget.getView().findViewById(R.id.horizontal_slider)).getAdapter().getItemCount());
            }

            @Override
            public void onLoadingError(ContentWidget widget, ApiError error) {
                reports.add("error " + error.getHttpErrorCategory());
            }

            @Override
            public void onSizeChange(ContentWidget widget, ViewGroup.LayoutParams params) {
                size = params;
            }

            @Override
            public void onClickActionReceive(ContentWidget widget, BaseModel model) {
                reports.add("clicked " + ((Recommendation) model).getItemId());
            }
        });
        return widget;
    }

    @Test
    public void theWidgetShowsItsItemsAndSendsTheirSeenAndClickEvents() throws Exception {
        ContentWidget widget = widget("similar-wines", "W-1001", new ContentWidgetHorizontalSliderLayout());
        // Attaching the view to a started activity lets it lay out and create item views.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget.getView());
        waitFor(() -> reports.contains("loaded 3"));
        RecyclerView list = widget.getView().findViewById(R.id.horizontal_slider);
        waitFor(() -> list.getChildCount() == 3);

        // Child 1 is the second recommendation, W-1003.
        View chianti = list.getChildAt(1);
        assertEquals("Chianti Classico", ((TextView) chianti.findViewById(R.id.recommendation_name)).getText().toString());
        TextView price = chianti.findViewById(R.id.recommendation_price);
        assertEquals("69.99 PLN", price.getText().toString());
        // With a sale price shown, the regular price carries the strike-through paint flag.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("59.99 PLN", ((TextView) chianti.findViewById(R.id.recommendation_sale_price)).getText().toString());

        // A tap on the card reports "clicked". A tap on the action button inside it reports only
        // "liked", with no second "clicked".
        chianti.performClick();
        chianti.findViewById(R.id.recommendation_action).performClick();
        assertEquals(List.of("loading true", "loading false", "loaded 3", "clicked W-1003", "liked W-1003"), reports);

        // Three items were shown, giving three seen-recommendation events; one card tap gives one
        // clicked-recommendation event.
        waitFor(() -> events("seen-recommendation").size() == 3 && events("clicked-recommendation").size() == 1);
        JsonObject click = events("clicked-recommendation").get(0).getAsJsonObject("params");
        assertEquals("W-1003", click.get("productId").getAsString());
        assertEquals("rec-similar-wines", click.get("campaignId").getAsString());
        waitFor(() -> events("custom").stream().anyMatch(e -> "product.like".equals(e.get("action").getAsString())
                && "W-1003".equals(e.getAsJsonObject("params").get("productId").getAsString())));
    }

    @Test
    public void anEmptyOrFailedLoadIsReported() throws Exception {
        ContentWidgetGridLayout grid = new ContentWidgetGridLayout(1.5f);
        grid.cardViewVerticalSpacing = 10;
        // Product W-9999 gets no recommendations from the server, so the widget loads with zero
        // items.
        View empty = widget("similar-wines", "W-9999", grid).getView();
        waitFor(() -> reports.contains("loaded 0"));
        // Laid out 480 px wide, the grid has as many columns as its spacing counts, and no rows take no height.
        empty.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        empty.layout(0, 0, 480, 800);
        // Both itemsPerRow on the layout object and the span count of the GridLayoutManager are
        // set from the measured width.
        assertEquals(3, grid.itemsPerRow);
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) empty.findViewById(R.id.horizontal_slider)).getLayoutManager()).getSpanCount());
        // With no items, the size reported through onSizeChange has zero height.
        assertEquals(0, size.height);
        // An unknown recommendation slug answers 404, which the widget reports as the NOT_FOUND
        // category.
        ContentWidget failing = widget("no-such-recommendation", "W-1001", new ContentWidgetHorizontalSliderLayout());
        waitFor(() -> reports.contains("error " + HttpErrorCategory.NOT_FOUND));
        // The list is cleared so only the callbacks of the explicit reload are compared.
        reports.clear();
        failing.load();
        waitFor(() -> reports.contains("error " + HttpErrorCategory.NOT_FOUND));
        // A failing reload reports only "loading true" and the error, with no "loading false" or
        // "loaded" entry.
        assertEquals(List.of("loading true", "error " + HttpErrorCategory.NOT_FOUND), reports);
    }
}
