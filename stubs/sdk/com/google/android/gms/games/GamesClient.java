// Stand-in for Play Games services' GamesClient: the view that popups are drawn over.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient
{
	public Task<Void> setViewForPopups(View view)
	{
		return Tasks.forResult(null);
	}
}
