// Stand-in for Play Core's own tasks.OnCompleteListener (not the Play services one).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT>
{
	void onComplete(Task<ResultT> task);
}
