/*
 * Game activities extend this class to get the SDK wiring. onCreate initializes the SDK through
 * IXLEREX, which starts login once init succeeds, and then installs this activity as the
 * ISDKListener. Subclasses override the empty result methods to react to login, pay and exit
 * events. The back key goes to the SDK exit flow instead of finishing the activity.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

/**
 * Base activity that forwards every lifecycle event to IXLEREX and registers itself as the result
 * listener.
 */
public class SDKBaseActivity extends Activity implements ISDKListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IXLEREX.onCreate runs before setListener, and every new instance replaces the listener
        // held by the shared singleton.
        IXLEREX.getInstance().onCreate(this);
        IXLEREX.getInstance().setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IXLEREX.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IXLEREX.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IXLEREX.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IXLEREX.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IXLEREX.getInstance().onRestart(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity stays open; if the exit dialog is
        // confirmed, ExitCallback ends the whole process.
        IXLEREX.getInstance().onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the activity's own destruction, unlike the other hooks,
        // which call super first.
        IXLEREX.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IXLEREX.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IXLEREX.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IXLEREX.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IXLEREX.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IXLEREX.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These defaults ignore results; subclasses override the ones they need.
     */
    @Override
    public void PaySuccess(String s) {

    }

    /**
     * IXLEREX's pay adapter always passes an empty message and code 1005 here.
     */
    @Override
    public void PayFail(String s, int code) {

    }

    @Override
    public void PayCancel() {

    }

    /**
     * Also called after a successful account switch, with passport "".
     */
    @Override
    public void LoginSuccess(String uid, String token, String passport) {

    }

    /**
     * Also receives logout notices, carrying the logout message and the SDK's code, after which
     * IXLEREX restarts login.
     */
    @Override
    public void LoginFail(String s, int code) {

    }

    @Override
    public void exit() {
        // This is the only default with behavior: it closes this activity.
        finish();
    }

    @Override
    public void exitanCancel() {

    }

    @Override
    public void ReLoginSuccess(String uid, String token) {

    }

    @Override
    public void goodsLssue(String s, String s1, String s2) {

    }

    @Override
    public void CallCarrierPay() {

    }
}
