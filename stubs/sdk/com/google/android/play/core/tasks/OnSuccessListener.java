// Stand-in for Play Core's own tasks.OnSuccessListener (not the Play services one).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT>
{
	void onSuccess(ResultT result);
}
