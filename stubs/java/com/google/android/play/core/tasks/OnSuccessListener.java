// Stand-in for Play Core's tasks OnSuccessListener (no Play Store here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
