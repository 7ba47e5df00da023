/*
 * Checks that the resource lookup singleton returns non-zero ids, zero being Android's value for
 * no resource. It also checks that the default web layout it names inflates into a WebView plus
 * back, forward, refresh, close and home buttons found by the ids it reports.
 */
package com.torrerio.ar.areffect.config;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceConfigTest {

    @Test
    public void everyResourceIsFoundAndTheWebLayoutHoldsItsViews() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceConfig config = ResourceConfig.getInstance(context);
        assertTrue(config.getVideoMaterialKey() != 0 && config.getVideoBackGroundView() != 0);

        // The layout is inflated with no parent, so it is checked on its own and not attached to
        // any view tree.
        View view = LayoutInflater.from(context).inflate(config.getArDefaultWebView(), null);
        assertTrue(view.findViewById(config.getArEffectWebViewDefault()) instanceof WebView);
        int[] buttons = {config.getArEffectWebViewBackBtn(), config.getArEffectWebViewForwardBtn(),
                config.getArEffectWebViewRefreshBtn(), config.getArEffectWebViewCloseBtn(),
                config.getArEffectWebViewHomeBtn()};
        for (int id : buttons) {
            assertTrue(view.findViewById(id) instanceof Button);
        }
    }
}
