package com.rentalor.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.rentalor.common.DummyContent;
import com.rentalor.common.RentaLorActivityBase;
import com.rentalor.common.WebviewFragment;
import com.rentalor.plugins.OnBackCall;

/**
 * A kiosk app on the library: it shows a web page whose scripts reach the devices
 * through the page's javaBridge, and hands the devices' events on to the page.
 */
public class ExampleActivity extends RentaLorActivityBase implements OnBackCall {
    static final int CONTAINER = 0x7f0c0001;
    static final String PAGE = "page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);

        DummyContent.setContext(this);
        DummyContent.DummyItem page = new DummyContent.DummyItem(PAGE, "首页", "kiosk page",
                WebviewFragment.class, "url=http://localhost/kiosk/index.html", true);
        DummyContent.addItem(page);
        showFragment(CONTAINER, page);
    }

    public WebviewFragment page() {
        return (WebviewFragment) DummyContent.findItemByTag(PAGE).view;
    }

    @Override
    public void onBackCallEvent(int code, String msg) {
        page().onDeviceEvent(code, msg);
    }
}
