/*
 * Shows wine places from DataContainer.winePlaces as category-coloured markers on a Google map
 * and, once a location fix is known, centres the camera on the user. Map readiness and the
 * last-known location arrive in either order, so onMapReady and the fetchLocation callback can
 * each move the camera, and updateDone stops the callback from moving it more than once. Tapping a
 * marker either returns that place's JSON to the caller (recommend mode) or opens a bottom dialog
 * whose fields mail, dial or copy through makeAction. A category dialog edits categoriesCheck, and
 * applyFilter hides markers whose category is unticked.
 */
package pl.com.dorratec.kochamwino;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.utils.DataContainer;

public class MapsActivityPlaces extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap googleMap_ = null;
    /**
     * Read once from the "recommend" intent extra; when true, tapping a marker ends the activity
     * with that place as its result instead of opening the details dialog.
     */
    boolean isRecommend = false;
    /**
     * Set only by the location callback after it has moved the camera, so later fixes leave the
     * camera alone.
     */
    boolean updateDone = false;

    /**
     * Pins fontScale to 1.0 and sets scaledDensity equal to density, so sp-sized text renders like
     * dp and ignores the system text-size setting.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Picks the clipboard API by SDK level: the old text-only manager below HONEYCOMB, and a
     * plain-text ClipData on the primary clip from HONEYCOMB on.
     */
    private void setClipboard(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        adjustFontScale(configuration);
        setContentView(R.layout.activity_maps_shops);
        // With no places there is nothing to pin; finish() only schedules the close, so the rest
        // of onCreate still runs.
        if (DataContainer.winePlaces.length() == 0) {
            finish();
        }
        if (getIntent() != null) {
            isRecommend = getIntent().getBooleanExtra("recommend", false);
        }
        ctx = this;
        View mapContainer = findViewById(R.id.map);
        // A tap on the map container drops any open place dialog and clears the reference that
        // showNote and makeAction check.
        mapContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//closing any dialog if exists
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        // Map setup continues asynchronously in onMapReady; mapView is kept so onMapReady can look
        // up views inside the map.
        mapFragment.getMapAsync(this);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Started right after the map request, so the fix and the map can arrive in either order.
        fetchLocation();

    }

    /**
     * Without either location permission this only requests them and returns;
     * onRequestPermissionsResult calls it again after a grant.
     */
    private void fetchLocation() {
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            return;
        }
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    currentLocation = location;
                    // The camera moves here only if the map is already ready; if the fix comes
                    // first, it is stored in currentLocation and onMapReady uses it.
                    if (currentLocation != null && googleMap_ != null && !updateDone) {
                        LatLng loc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        // The hidden circle exists only to carry the 7000 m radius into
                        // getZoomLevel.
                        Circle circle = googleMap_.addCircle(new CircleOptions().center(loc));
                        circle.setVisible(false);
                        circle.setRadius(7000);
                        googleMap_.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, getZoomLevel(circle)));
                        updateDone = true;
                    }

                }
            }
        });
    }

    /**
     * Zoom 16 is taken to fit a 500 m radius, and each doubling of the radius lowers it by one.
     * For 7000 m: scale = 14, log2(14) ≈ 3.81, 16 − 3.81 = 12.19, truncated to 12. A null circle
     * gives 15.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 15;
        if (circle != null) {
            double radius = circle.getRadius();
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap_ = googleMap;
        if (currentLocation != null) {
            LatLng loc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            Circle circle = googleMap_.addCircle(new CircleOptions().center(loc));
            circle.setVisible(false);
            circle.setRadius(7000);
            googleMap_.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, getZoomLevel(circle)));
        } else {
            // With no fix yet, the camera shows a fixed point at zoom 6 until the location
            // callback moves it.
            LatLng loc = new LatLng(51.7593, 19.4557);
            googleMap_.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 6));
        }
        // The info-window adapter and the button placement are set only inside this check, so
        // below API 23 marker taps neither return nor show a place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }
            googleMap.getUiSettings().setZoomControlsEnabled(true);

                // The adapter serves as the tap handler: the map asks it for a window whenever a
                // marker is tapped, and it acts at that moment, returning null in both methods so
                // that it supplies no custom view.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Every marker gets its place JSONObject as its tag in showPins, so this cast
                    // relies on markers being added only there.
                    JSONObject jo = (JSONObject) marker.getTag();
                    if (isRecommend) {
                        Intent intent = new Intent();
                        // The caller receives the whole place as a JSON string under the "shop"
                        // extra.
                        intent.putExtra("shop", jo.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showNote(jo);
                    }
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            // The view with id 1 inside the map view is looked up, and the view with id 2 under
            // its parent is re-anchored from the top edge to the bottom edge with 30 px right and
            // 300 px bottom margins.
            if (mapView != null &&
                    mapView.findViewById(Integer.parseInt("1")) != null) {
                // Get the button view
                View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                // and next place it on bottom right
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        locationButton.getLayoutParams();
                // position on right bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 0, 30, 300);

            }
        }
        // Runs last, after the tap handler is in place, and only once per map.
        showPins(googleMap);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // REQUEST_CODE is the location request made in fetchLocation.
            case REQUEST_CODE:
                // An empty grantResults (an interrupted request) counts as a denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                    // A map that was ready before the grant gets the my-location layer now.
                    if (googleMap_ != null) {
                        googleMap_.setMyLocationEnabled(true);
                        googleMap_.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
                break;
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number was stored by makeAction before it asked for the permission;
                    // fetchLocation is also retried so that a missing fix can still be taken.
                    callForInfo();
                    fetchLocation();
                } else {
                    Toast.makeText(ctx, "Brak uprawnień", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Reads phoneNumber, which makeAction sets, so it is called either straight from makeAction or
     * after the CALL_PHONE grant.
     */
    public void callForInfo() {
        try {
            // Spaces and dashes are stripped again; a leading '+' and its country code stay.
            // ACTION_CALL dials at once and needs CALL_PHONE; any exception from the call is shown
            // as a toast instead of crashing.
            String phoneNo = phoneNumber.replace(" ", "").replace("-", "");
            Uri number = Uri.parse("tel:" + phoneNo);
            final Intent intent = new Intent(Intent.ACTION_CALL, number);
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void btnBack(View view) {
        finish();
    }

    /**
     * Adds one marker per place that has a non-blank category, tagging each with its JSON, and
     * collects the distinct raw category names for the filter dialog.
     */
    public void showPins(GoogleMap map) {
        for (int i = 0; i < DataContainer.winePlaces.length(); i++) {
            try {
                JSONObject jo = DataContainer.winePlaces.getJSONObject(i);
                // Upper-casing and trimming are used only to choose the icon; the list of
                // categories and the filter keep the raw value.
                String category = jo.optString("kategoria").toUpperCase().trim();
                // A category of only spaces also counts as empty, so such places get no marker and
                // never reach the filter.
                if (category.length() == 0) {
                    continue;
                }
                BitmapDescriptor bmd;
                if (category.equals("CENTRUM WINA")) {
                    bmd = BitmapDescriptorFactory.fromResource(R.drawable.butelka);
                } else if (category.equals("RESTAURACJA")) {
                    bmd = BitmapDescriptorFactory.fromResource(R.drawable.restaurant_new);
                } else {
                    // Any category other than the two named ones shares the third icon.
                    bmd = BitmapDescriptorFactory.fromResource(R.drawable.torebki3);
                }
                LatLng point = new LatLng(jo.optDouble("lat"), jo.optDouble("lon"));
                marker = map.addMarker(new MarkerOptions().position(point).icon(bmd));
                marker.setTag(jo);
                markers.add(marker);
                // Raw strings are compared exactly, so "Restauracja" and "RESTAURACJA" become two
                // filter entries.
                if (categories.indexOf(jo.optString("kategoria")) == -1) {
                    categories.add(jo.optString("kategoria"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs on every pass of the loop, so after the last place categories is sorted and
            // categoriesCheck has one true flag per category, meaning everything is shown. With no
            // places it stays empty.
            Collections.sort(categories);
            categoriesCheck = new boolean[categories.size()];
            Arrays.fill(categoriesCheck, true);
        }
    }

    private AlertDialog dialog;

    public void filter(View view) {
        // The dialog ticks only this copy, and only the OK handler commits it. The index of each
        // item matches categories, because the list is built from categories in the same order.
        final boolean checked[] = Arrays.copyOf(categoriesCheck, categories.size());
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom));
        builder.setTitle(null)
                .setMultiChoiceItems(categories.toArray(new String[0]), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int item, boolean isChecked) {
                        checked[item] = isChecked;

                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        categoriesCheck = Arrays.copyOf(checked, checked.length);
                        applyFilter();
                    }
                });
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // getButton is called after show() because the dialog creates its buttons when it is
        // shown.
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
    }

    /**
     * Collects the names whose flag is set, then shows each marker whose tag's raw category is
     * among them and hides the rest. For example, with categories [A, B] and flags [true, false],
     * only A markers stay visible.
     */
    public void applyFilter() {
        int size = categoriesCheck.length;
        List<String> cat = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (categoriesCheck[i]) {
                cat.add(categories.get(i));
            }
        }
        size = markers.size();
        for (int i = 0; i < size; i++) {
            // The lookup uses the same raw "kategoria" string that showPins put in categories, so
            // names match exactly.
            if (cat.indexOf(((JSONObject) markers.get(i).getTag()).optString("kategoria")) == -1) {
                markers.get(i).setVisible(false);
            } else {
                markers.get(i).setVisible(true);
            }
        }
    }

    /**
     * Fills a bottom-anchored, dimmed dialog from the place JSON, and every text field routes its
     * tap to makeAction, which chooses mail, call or copy from the text itself. A missing key
     * shows as an empty string.
     */
    public void showNote(JSONObject jo) {
        Log.i("KWL", jo.toString());
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        myDialog.setContentView(R.layout.popup_shop);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setCancelable(true);

        TextView tv = (TextView) myDialog.findViewById(R.id.tvName);
        tv.setText(jo.optString("nazwa"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        tv = (TextView) myDialog.findViewById(R.id.tvAddress);
        tv.setText(jo.optString("adres"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        tv = (TextView) myDialog.findViewById(R.id.tvPhone1);
        tv.setText(jo.optString("telefon"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        tv = (TextView) myDialog.findViewById(R.id.tvEmail1);
        tv.setText(jo.optString("email"));
        // Only the e-mail fields are underlined, marking them as tappable links.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        tv = (TextView) myDialog.findViewById(R.id.tvPhone2);
        tv.setText(jo.optString("telefon_odbierz"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        tv = (TextView) myDialog.findViewById(R.id.tvEmail2);
        tv.setText(jo.optString("email_odbierz"));
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                makeAction(v);
            }
        });
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        LinearLayout ll = (LinearLayout) myDialog.findViewById(R.id.layoutShop);
        // A tap on the content closes the dialog and clears myDialog, just as an outside tap or
        // back press does through the cancel listener below.
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//closing any dialog if exists
                myDialog.dismiss();
                myDialog = null;
            }
        });
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {//closing any dialog if exists
                myDialog.dismiss();
                myDialog = null;
            }
        });
        myDialog.show();
    }

    /**
     * Picks the action by pattern: e-mail first, then phone, otherwise copy. Every branch
     * dismisses the dialog and nulls myDialog, so it must be called only while myDialog is
     * showing.
     */
    void makeAction(View v) {
        TextView tv = (TextView) v;
        String text = tv.getText().toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:" + text));
            startActivity(intent);
            myDialog.dismiss();
            myDialog = null;
        } else if (Patterns.PHONE.matcher(text.replace(" ", "").replace("-", "").replace("+", "")).matches()) {
            // Saved before the permission request, because the grant arrives later in
            // onRequestPermissionsResult, which calls callForInfo to read it. The '+' is kept, so
            // the example becomes "+48600100200".
            phoneNumber = text.replace(" ", "").replace("-", "");
            myDialog.dismiss();
            myDialog = null;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The result of the rationale check is not used; the permission is requested
                // either way.
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
                return;
            }
            callForInfo();
        } else {
            myDialog.dismiss();
            myDialog = null;
            // Blank fields copy nothing and show no toast.
            if (text.trim().length() > 0) {
                setClipboard(ctx, text);
                Toast.makeText(ctx, "Dane zostały skopiowane do schowka", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These two request codes let onRequestPermissionsResult tell the location request from the
     * call request.
     */
    private static final int REQUEST_CODE = 101;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 102;
    Location currentLocation;
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Holds every marker that showPins added, in the order added; applyFilter walks this list.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private Context ctx;
    /**
     * Distinct raw category names, sorted; index i here matches index i in categoriesCheck.
     */
    List<String> categories = new ArrayList<>(10);
    boolean[] categoriesCheck = new boolean[0];
    /**
     * Non-null only while a place dialog is open; every close path sets it back to null.
     */
    protected Dialog myDialog = null;
    /**
     * The last number chosen in makeAction, with spaces and dashes removed.
     */
    private String phoneNumber = "";
    Marker marker;
    View mapView;
}
