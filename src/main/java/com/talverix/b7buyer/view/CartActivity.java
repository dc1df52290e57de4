/*
 * Hosts the cart screen. onCreate sets the layout, then initData stores the page name and the
 * support fragment manager, and addCartFragment either reuses a CartFragment already attached to
 * R.id.fr or adds a new one there. goBack closes the activity, and the progress and error
 * callbacks do nothing.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talverix.b7buyer.R;

/**
 * activity for cart page
 */
@Route(path = "/app/shopCart")
public class CartActivity extends BaseActivity {

    private CartFragment cartFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_cart);
        super.onCreate(savedInstanceState);

        // Must run before addCartFragment, because it sets the fragmentManager that addCartFragment uses,
        // along with the page name.
        initData();
        addCartFragment();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void goBack(View v) {
        finish();
    }

    private void initData() {
        pageName = "shopcart";
        fragmentManager = getSupportFragmentManager();
    }

    private void addCartFragment() {
        // The container is looked up before anything is created, so a fragment the framework
        // restored after recreation is reused instead of a second one being stacked on top of it.
        if(cartFragment == null) {
            cartFragment = (CartFragment) fragmentManager.findFragmentById(R.id.fr);
        }
        if(cartFragment == null) {
            cartFragment = new CartFragment();
            fragmentManager.beginTransaction().add(R.id.fr, cartFragment).show(cartFragment).commit();
        }
    }

    @Override
    public void onErrorResponse(String err) {

    }
}
