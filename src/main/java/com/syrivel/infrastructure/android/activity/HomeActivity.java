/*
 * Home page activity on top of PageFragmentActivity. It records that home was shown, then takes
 * its page id from main_page_id or from a non-empty PAGE_KEY extra; getPageId returns that id. A
 * relaunch from recent tasks broadcasts the application load intent and finishes instead of
 * building the page. Back asks before quitting; quitting runs the ApplicationClosingTask plugin,
 * sends the user to the launcher, finishes and ends the process. Otto subscribers reload content
 * after either sync finishes and close the page on an edition reset.
 */
package com.syrivel.infrastructure.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerPreferencesKt;
import com.syrivel.android.core.utils.StringUtils;
import com.syrivel.atouch.infrastructure.android.DialogBuilderFactory;
import com.syrivel.atouch.infrastructure.android.application.event.OnEditionResetEvent;
import com.syrivel.atouch.infrastructure.android.application.event.OnSyncFinishedEvent;
import com.syrivel.atouch.infrastructure.android.application.event.OnUserDataSyncFinishedEvent;
import com.syrivel.atouch.infrastructure.android.task.ApplicationClosingTask;
import com.syrivel.atouch.infrastructure.runtime.PluginFactory;
import com.syrivel.infrastructure.android.intent.NavigationIntentFactory;
import com.squareup.otto.Subscribe;

public class HomeActivity extends PageFragmentActivity {

	private String menuPageID;

	@Override
	protected void doOnCreate() {
		ContainerPreferencesKt.setHomeDisplayed(this);

		menuPageID = getString(R.string.main_page_id);

		// Relaunched from recent tasks: restart the application load instead
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			sendBroadcast(NavigationIntentFactory.buildApplicationLoadIntent(this));
			finish();
		} else {
			super.doOnCreate();
			Intent intent = getIntent();
			// PAGE_KEY replaces the default page only when it is neither null nor empty.
			if (intent.hasExtra("PAGE_KEY")) {
				String pageKey = intent.getExtras().getString("PAGE_KEY");
				if (StringUtils.isNotNullAndNotEmpty(pageKey)) {
					menuPageID = pageKey;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		DialogBuilderFactory.newAlertDialogBuilder(this)
				.setMessage(getString(R.string.quit_message, getString(R.string.app_name)))
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						exitApplication();
					}
				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create().show();
	}

	/**
	 * Order matters: the closing task and the launcher intent run first, because System.exit(0)
	 * ends the process and nothing after it runs.
	 */
	private void exitApplication() {
		ApplicationClosingTask closingTask = PluginFactory.implementationsOf(ApplicationClosingTask.class).each();
		closingTask.closeApplication(this);
		clearNavigationStackBeforeExit();
		System.exit(0);
	}

	private void clearNavigationStackBeforeExit() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected String getPageId(){
		return menuPageID;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the page in history on every resume, not only on first creation.
		storePageInHistory(pageHasSlideView);
	}

	/**
	 * Otto calls these subscribers when a matching event is posted on a bus this activity is
	 * registered with.
	 */
	@Subscribe
	public void onSyncFinishedEvent(OnSyncFinishedEvent event){
	    notifyReloadContent();
	}

	@Subscribe
	public void onUserDataSyncFinishedEvent(OnUserDataSyncFinishedEvent event){
		notifyReloadContent();
	}

	@Override
	@Subscribe
	public void onEditionResetEvent(OnEditionResetEvent event){
		finish();
	}
}
