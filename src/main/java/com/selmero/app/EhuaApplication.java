/*
 * Holds process-wide state reached through the static instance that onCreate sets: the database
 * helper, the logged-in user's token, the chosen city, and a list of activities that exitAll
 * finishes together. onCreate opens the database first, because the saved token is read from it.
 * It then sets up the image loader and a lifecycle callback that drops destroyed activities from
 * the list. Before onCreate runs, getInstance returns null and getAppContext throws.
 */
package com.selmero.app;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selmero.db.DatabaseHelper;
import com.selmero.model.UserToken;
import com.selmero.utils.StringUtils;
import com.selmero.widget.buttonmenu.ButtonMenu;

/**
 * The application: holds the open activities, the database helper, the logged-in user's token (restored from
 * oath_token_table at start) and the selected city.
 */
public class EhuaApplication extends Application {

	private static final String DATABASE_NAME = "ehua.db";

	private static EhuaApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private DatabaseHelper databaseHelper;

	private UserToken userToken;

	private String selectCity;

	private ButtonMenu buttonMenu;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		databaseHelper = new DatabaseHelper(this, DATABASE_NAME, null, 1);
		// The token is adopted only when its string is not empty; otherwise userToken stays null.
		UserToken savedToken = databaseHelper.findUserToken();
		if (StringUtils.isNotEmpty(savedToken.getToken()))
			userToken = savedToken;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// An activity that joined the list leaves it once destroyed.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				// Keeps the list from holding activities that have been destroyed.
				activityList.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static EhuaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	/** Finishes every open activity. */
	public void exitAll() {
		// Activities already finishing are skipped. The list is emptied after the loop, because
		// removing entries while iterating it would throw ConcurrentModificationException.
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public UserToken getUserToken() {
		return userToken;
	}

	public void setUserToken(UserToken userToken) {
		this.userToken = userToken;
	}

	public String getSelectCity() {
		return selectCity;
	}

	public void setSelectCity(String selectCity) {
		this.selectCity = selectCity;
	}

	public void setButtonMenu(ButtonMenu buttonMenu) {
		this.buttonMenu = buttonMenu;
	}
}
