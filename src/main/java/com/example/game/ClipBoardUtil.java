/*
 * Static helpers over the system clipboard: paste reads the text of the first clip item, and clear
 * replaces the primary clip with an empty plain-text clip.
 */
package com.example.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipBoardUtil {

    /**
     * Paste clipboard content
     * @return the first clip item's text, or an empty string
     */
    public static String paste(Context mContext) {
        String temp = "";
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // All three checks guard the read, so with no clipboard service, no clip or a clip with
        // zero items the result is the empty string.
        if(clipboard!=null&&clipboard.hasPrimaryClip()&&clipboard.getPrimaryClip().getItemCount()>0){
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            temp = text == null ? "" : text.toString();
            if(!TextUtils.isEmpty(temp)){
                return temp;
            }else{
                return "";
            }
        }
        return "";
    }
    public static void clear(Context mContext){
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard!=null) {
            // Failures from setPrimaryClip are caught and printed, so clearing never throws to the
            // caller.
            try {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
