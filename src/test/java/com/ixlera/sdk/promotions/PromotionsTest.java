/*
 * Checks the promotions calls end to end against the local SDK backend, in one sequence whose
 * order matters. A newly built SDK precedes each test. The test lists promotions, then activates
 * one and reads it back in full, then lists only activated promotions. It ends by assigning,
 * reassigning and listing voucher codes, so the activation and the first assignment must come
 * before the checks that depend on them.
 */
package com.ixlera.sdk.promotions;

import static com.ixlera.sdk.FreshSdk.result;
import static com.ixlera.sdk.FreshSdk.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.promotions.model.VoucherCodeStatus;
import com.ixlera.sdk.promotions.model.VoucherCodesData;
import com.ixlera.sdk.promotions.model.promotion.Promotion;
import com.ixlera.sdk.promotions.model.promotion.PromotionDiscountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The client's promotions are listed and activated, and voucher codes assigned, against the SDK backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    /**
     * The id of the promotion listed second; activating it is what changes its details and the
     * activated-only listing below.
     */
    private static final String DOUBLE_POINTS = "5d7e1f30-8a2b-4c6d-9e0f-1a2b3c4d5e03";
    /**
     * Assigning from this pool yields an ASSIGNED code, and reassigning from it yields the same
     * code.
     */
    private static final String POOL = "9c1d2e3f-4a5b-4c6d-8e7f-0a1b2c3d4e01";
    /**
     * Assigning from this pool yields a code whose status is EXPIRED.
     */
    private static final String EXPIRED_POOL = "9c1d2e3f-4a5b-4c6d-8e7f-0a1b2c3d4e02";

    /**
     * Runs before each test, so no test sees SDK state left by another.
     */
    @Before
    public void buildSdk() throws Exception {
        FreshSdk.builder("content-test-key").build();
    }

    /**
     * Keeps list order, so the assertions below check the order of promotions as well as which
     * ones come back.
     */
    private static List<String> names(List<Promotion> promotions) {
        return promotions.stream().map(Promotion::getName).collect(Collectors.toList());
    }

    @Test
    public void promotionsAreListedActivatedAndAVoucherAssigned() throws Exception {
        // The plain listing gives no description (null); only the details call fills it in, as the
        // assertions below show.
        List<Promotion> listed = result(Promotions.getPromotions("MOBILE", "ACTIVE", 10, 0, false, null)).getData();
        assertEquals(List.of("-20% na wina czerwone", "Podwójne punkty"), names(listed));
        assertEquals(PromotionDiscountType.POINTS, listed.get(1).getDiscountType());
        assertFalse(listed.get(1).isActivated());
        assertNull(listed.get(1).getDescription());

        // The activation has to come first: the details and the activated-only listing after it
        // depend on it.
        assertNull(run(Promotions.activatePromotion(DOUBLE_POINTS, "z aplikacji")));
        Promotion details = result(Promotions.getPromotionDetails(DOUBLE_POINTS)).getData();
        assertTrue(details.isActivated());
        assertEquals("Dwa razy więcej punktów za zakupy w weekend.", details.getDescription());
        // With the fifth argument true and no channel or status given, only the promotion just
        // activated comes back.
        assertEquals(List.of("Podwójne punkty"), names(result(Promotions.getPromotions(null, null, 10, 0, true, null)).getData()));

        VoucherCodesData voucher = result(Promotions.assignVoucher(POOL, Client.getUuid())).getData();
        assertEquals(VoucherCodeStatus.ASSIGNED, voucher.getStatus());
        // Reassigning for the same pool and client returns the code already held, not a new one.
        assertEquals(voucher.getCode(), result(Promotions.reassignVoucher(POOL, Client.getUuid())).getData().getCode());
        assertEquals(VoucherCodeStatus.EXPIRED, result(Promotions.assignVoucher(EXPIRED_POOL, Client.getUuid())).getData().getStatus());
        // The client's codes come back in this order, exactly two of them: the code just assigned,
        // then "KW-OLD1".
        assertEquals(List.of(voucher.getCode(), "KW-OLD1"), result(Promotions.getVoucherCodes()).getData().stream()
                .map(VoucherCodesData::getCode).collect(Collectors.toList()));
    }
}
