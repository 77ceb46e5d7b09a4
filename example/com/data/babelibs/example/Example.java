/*
 * Runs the library once against a live HTTP server whose address comes from the example.url system
 * property. It makes a GET with a loading message, then a form POST, then a BillingManager
 * session, and prints what each returns. The class is its own TheController, so toasts and premium
 * changes from BillingManager print to standard output. Each request's answer lands in the shared
 * result field, and printResult waits for it before the next call starts.
 */
package com.data.babelibs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brixzen.request.Param;
import com.data.babelibs.http.MyHttpRequest;
import com.data.babelibs.inapp.BillingManager;
import com.data.babelibs.inapp.TheController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Plays the app that uses babelibs: run it with -Dexample.url=URL of an HTTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements TheController {
    private String result;

    @Override
    public void showToast(String message) {
        System.out.println("toast: " + message);
    }

    @Override
    public void updatebabe(boolean status) {
        System.out.println("premium: " + status);
    }

    /**
     * Waits up to ten seconds, idling the main looper every 10 ms so that work queued on it can
     * run. It then prints whatever arrived, which is null on timeout, and clears result so the
     * next wait starts empty.
     */
    private void printResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("result: " + result);
        result = null;
    }

    @Test
    public void run() throws InterruptedException {
        String url = System.getProperty("example.url");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new MyHttpRequest(activity, url, "Loading...", message -> result = message);
        printResult();

        ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("name", "babelibs"));
        params.add(new Param("version", "1.0"));
        new MyHttpRequest(activity, params, url, message -> result = message);
        printResult();

        BillingManager billing = new BillingManager(activity, this);
        System.out.println("price: " + billing.getPremiumPrice());
        System.out.println("description: " + billing.getPremiumDescription());
        System.out.println("isPremium: " + billing.isPremium());
        billing.purchase(BillingManager.SKU_PREMIUM, "");
        billing.destroy();
    }
}
