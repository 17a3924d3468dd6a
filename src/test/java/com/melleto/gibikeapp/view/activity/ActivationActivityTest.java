package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    private static AppHost typeSerial(AppHost host, String serial) {
        Activity screen = host.current();
        ((EditText) screen.findViewById(R.id.code_manual)).setText(serial);
        screen.findViewById(R.id.activate).performClick();
        return host.settle();
    }

    @Test
    public void typedSerialForSaleRegistersTheBikeAndOpensMain() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        typeSerial(host, "SN100001");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
    }
}
