/*
 * Gives a PreferenceActivity the AppCompat action bar, menu inflater and content handling. It does
 * this by routing those calls and the lifecycle events to a single AppCompatDelegate, which is
 * created on first use and kept for the activity's life.
 */
package com.zalbenor.shuffleboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Creates the delegate on the first call with no callback and returns that same instance
     * afterwards, so every forwarded call reaches one delegate.
     */
    private AppCompatDelegate getAppCompatDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getAppCompatDelegate().getSupportActionBar();
    }

    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().addContentView(view, params);
    }

    public MenuInflater getMenuInflater() {
        return getAppCompatDelegate().getMenuInflater();
    }

    public void invalidateOptionsMenu() {
        getAppCompatDelegate().invalidateOptionsMenu();
    }

    /**
     * Unlike onCreate, each lifecycle forward from here on calls super first and then the
     * delegate.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getAppCompatDelegate().onConfigurationChanged(configuration);
    }

    /**
     * The delegate installs its view factory and is created before super.onCreate, so any content
     * view set during super.onCreate already goes through the overridden setContentView to a ready
     * delegate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        getAppCompatDelegate().installViewFactory();
        getAppCompatDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        getAppCompatDelegate().onDestroy();
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getAppCompatDelegate().onPostCreate(savedInstanceState);
    }

    protected void onPostResume() {
        super.onPostResume();
        getAppCompatDelegate().onPostResume();
    }

    protected void onStop() {
        super.onStop();
        getAppCompatDelegate().onStop();
    }

    /**
     * Mirrors title changes into the delegate so its action bar shows the same title; the color
     * argument is not passed on.
     */
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getAppCompatDelegate().setTitle(title);
    }

    /**
     * All three setContentView forms go through the delegate, which places the content inside its
     * own decor where the action bar lives.
     */
    public void setContentView(int layoutResID) {
        getAppCompatDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        getAppCompatDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getAppCompatDelegate().setContentView(view, params);
    }
}
