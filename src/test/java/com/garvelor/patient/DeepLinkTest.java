/*
 * Starts the app from a doctor link and checks that the main screen opens first and then starts
 * that doctor's detail, which shows the hospital and the 未开通 label.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garvelor.patient.activity.DoctorDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: a garvelorpatient://doctor link opens that doctor once the main screen is up. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linkOpensTheNamedDoctor() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garvelorpatient://doctor?doctorId=1004"));
        // The component is resolved from the manifest's intent filters, as the system would do for
        // the link, so start launches the activity that declares it.
        link.setComponent(s.d.app().getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        Activity main = s.d.start(link);
        assertTrue(main instanceof MainActivity);
        Activity detail = s.next();
        assertTrue(detail instanceof DoctorDetailActivity);
        s.d.waitForText("陈静医生");
        assertTrue(s.d.texts().contains("浙江大学医学院附属妇产科医院"));
        assertTrue(s.d.texts().contains("未开通"));
    }
}
