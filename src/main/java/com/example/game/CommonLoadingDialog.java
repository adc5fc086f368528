/*
 * Wraps a full-width, centered Dialog built from a fixed layout, so callers can show, hide and
 * query it without null checks. All setup happens in the constructor. When it gets a null Activity
 * the dialog is never created: showDialog and dismissDialog then do nothing and isShowing returns
 * false.
 */
package com.example.game;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class CommonLoadingDialog {
    private Dialog mDialog;
    private Activity mContext;
    
    
    /**
     * A method with the class's name that ignores this instance and builds a new one for the given
     * Activity.
     */
    public CommonLoadingDialog CommonLoadingDialog(Activity context){           
        return new CommonLoadingDialog(context);
    }
    public CommonLoadingDialog(Activity context){
        this.mContext = context;
        if(context != null){
             View CommonView = LayoutInflater.from(context).inflate(R.layout.dialog_c52_change_scuttle, null);
             mDialog = new Dialog(mContext,R.style.ModifyDialog);
             mDialog.setContentView(CommonView);
             mDialog.getWindow().setGravity(Gravity.CENTER); 
             mDialog.setCanceledOnTouchOutside(false);
             // A dim amount of 0 leaves the screen behind the dialog undarkened, and the width set
             // below is the display's full width.
             mDialog.getWindow().setDimAmount(0f);
             Display display = mContext.getWindowManager().getDefaultDisplay();
             WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
             params.width = display.getWidth();
             mDialog.getWindow().setAttributes(params);
        }
    }
    
    public void showDialog(){
        if(mDialog != null && !mDialog.isShowing()){
            mDialog.show(); 
        }
    }
    
    public void dismissDialog(){
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss(); 
        }
    }
    
    public boolean isShowing(){
        if(mDialog != null){
            return mDialog.isShowing();
        }else{
            return false;
        }
    }
}
