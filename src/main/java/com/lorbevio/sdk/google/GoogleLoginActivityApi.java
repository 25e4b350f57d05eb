/*
 * Runs a Google sign-in and passes the resulting account id to PopApi.otherLoginPlat, falling back
 * to PopApi.initLogin when the user backs out or sign-in fails. Callers set the static listener
 * and login flag before the activity starts, since every path passes loginListener_ along and the
 * failure path branches on loginFlag. If an id is already stored under ggid, onCreate logs in with
 * it directly and never shows the Google UI; otherwise it starts the sign-in intent, and
 * handleSignInResult saves the id and email before logging in.
 */
package com.lorbevio.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

public class GoogleLoginActivityApi extends Activity {
    /**
     * Static state shared with callers; it persists across instances of this activity until it is
     * replaced.
     */
    private static  PopApi.LoginListener loginListener_ = null;
    private static GoogleSignInClient mGoogleSignInClient = null;
    private static int loginFlag = 0;

    public static void setLoginListener_(PopApi.LoginListener loginListener1) {
        loginListener_ = loginListener1;
    }
    public static void setLoginFlag(int loginFlag_) {
        loginFlag = loginFlag_;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(GoogleLoginActivityApi.this, gso);

        // A non-empty id stored by an earlier successful sign-in skips the Google prompt entirely.
        String ggid = PreferenceUtil.getString(GoogleLoginActivityApi.this,"ggid");
        if(ggid!=null&&!"".equals(ggid)){
            Log.d("SDK", "GoogleLoginApi-XXXXX:"+ggid);
            PopApi.sharedInstance().otherLoginPlat(this,ggid,2,0,loginListener_,null);
            finish();
        }else{
            Log.d("SDK", "GoogleLoginApi-login");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Request code 1000 must match the check in onActivityResult; results with other codes
            // are ignored there.
            startActivityForResult(signInIntent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SDK", "GoogleLoginApi-onActivityResult");

        if (requestCode == 1000) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Log.d("SDK", "GoogleLoginApi-task:"+task.isSuccessful());

            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.d("SDK", "GoogleLoginApi-account:"+account.getId()+"loginListener_:"+loginListener_);

            PreferenceUtil.pubString(this,"ggid",account.getId());
            PreferenceUtil.pubString(this,"ggemail",account.getEmail());
            PopApi.sharedInstance().otherLoginPlat(this,String.valueOf(account.getId()),2,0,loginListener_,null);
            finish();

        } catch (ApiException e) {
            Log.d("SDK", "GoogleLoginApi-signInResult:failed code=" + e.getStatusCode() +"--message:"+e.getMessage());
            // With loginFlag 0 a failure quietly falls back to the SDK login; any other value
            // shows the status code and message in a toast and just closes.
            if(loginFlag == 0){
                PopApi.sharedInstance().initLogin(this,loginListener_);
                finish();
            }else{
                UiUtil.showToast(this,"failed code=" + e.getStatusCode() +"--message:"+e.getMessage());
                finish();
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("SDK"," GoogleLoginActivityApi-event.getAction():"+event.getAction());
        // A touch outside the window is handled like back and returns to the SDK login.
        if(MotionEvent.ACTION_OUTSIDE==event.getAction()) {
            PopApi.sharedInstance().initLogin(this,loginListener_);
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
    @Override
    public void onBackPressed() {
        PopApi.sharedInstance().initLogin(this,loginListener_);
        finish();
    }
}
