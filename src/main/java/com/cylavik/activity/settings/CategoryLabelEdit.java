/*
 * Lets the user edit the list of categories and then save it or discard it. onCreate copies every
 * stored category out of Realm into plain objects for the recycler adapter and works out the next
 * free category id. Add only appends to the adapter, and nothing is written until saveAndFinish.
 * That method renumbers the order by list position, clears the stored categories, writes the
 * adapter's list back in one transaction and finishes with RESULT_OK. Cancel asks for confirmation
 * and then finishes with RESULT_CANCELED without writing.
 */
package com.cylavik.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylavik.ApplicationCylavik;
import com.cylavik.R;
import com.cylavik.adapter.recycler.CategoryEditRecycleAdapter;
import com.cylavik.enums.DisplayOption;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.util.GlobalSettings;
import com.cylavik.util.Utils;
import com.selvoria.component.iconfont.IconicFontDrawable;
import com.selvoria.component.iconfont.icon.IconicIcon;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CategoryLabelEdit extends AppCompatActivity {

	private RecyclerView mCategoryListView;
	private CategoryEditRecycleAdapter adapter;
	/**
	 * Next id given to an added category. It starts one past the largest stored id and goes up by
	 * one on each Add, so ids created in one session never repeat: with stored ids 0 to 4 the
	 * first Add gets 5 and the next gets 6.
	 */
	private int nextCategoryId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_category_label);

		// Obtain the shared Tracker instance.
		if (GlobalSettings.getInstance().checkTrackerEnabled()) {
			ApplicationCylavik application = (ApplicationCylavik) getApplication();
			Tracker mTracker = application.getTracker(
					ApplicationCylavik.TrackerName.APP_TRACKER);
			mTracker.setScreenName(getLocalClassName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(0xFFFFFFFF);
		String title = this.getResources().getString(R.string.drawer_menu_settings);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		mCategoryListView = (RecyclerView)findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		mCategoryListView.setLayoutManager(layoutManager);
		mCategoryListView.setHasFixedSize(true);

		Realm realm = Realm.getDefaultInstance();
		RealmResults<CategoryInfoVO> queryReesult = realm.where(CategoryInfoVO.class).findAll();
		// The adapter gets detached copies, so edits in the list do not change managed Realm
		// objects, and the items stay usable after realm.close() below.
		List<CategoryInfoVO> items = copyList(queryReesult);
		adapter = new CategoryEditRecycleAdapter(getSupportFragmentManager(), items);
		mCategoryListView.setAdapter(adapter);
		mCategoryListView.setItemAnimator(new DefaultItemAnimator());

		nextCategoryId = realm.where(CategoryInfoVO.class).max("categoryId").intValue() + 1;
		realm.close();
	}

	/**
	 * Copies field by field into new unmanaged instances. Saving deletes every stored category and
	 * rewrites this list, so any field not copied here is lost on save.
	 */
	private List<CategoryInfoVO> copyList(RealmResults<CategoryInfoVO> srcList) {
		List<CategoryInfoVO> copyList = new ArrayList<>();
		for (CategoryInfoVO srcVo : srcList) {
			CategoryInfoVO copyVo = new CategoryInfoVO();
			copyVo.setEnabled(srcVo.isEnabled());
			copyVo.setCategoryId(srcVo.getCategoryId());
			copyVo.setLabel(srcVo.getLabel());
			copyVo.setOrder(srcVo.getOrder());
			copyVo.setColor(srcVo.getColor());
			copyList.add(copyVo);
		}
		return copyList;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids are DisplayOption ordinals, which is how onOptionsItemSelected tells Cancel,
		// Add and Save apart.
		MenuItem item = menu.add(0, DisplayOption.CANCEL.ordinal(), 0, "CANCEL");
		IconicFontDrawable drawable = new IconicFontDrawable(this, IconicIcon.ion_ios_close_empty);
		drawable.setIconColor(ContextCompat.getColor(this, android.R.color.white));
		drawable.setSize(Utils.convertDpToPx(this, 21));

		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(drawable);

		item = menu.add(0, DisplayOption.ADD.ordinal(), 0, "Add");
		IconicFontDrawable drawable1 = new IconicFontDrawable(this, IconicIcon.ion_ios_plus_empty);
		drawable1.setIconColor(ContextCompat.getColor(this, android.R.color.white));
		drawable1.setSize(Utils.convertDpToPx(this, 21));
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(drawable1);

		item = menu.add(0, DisplayOption.SAVE.ordinal(), 0, "Save");
		IconicFontDrawable drawable2 = new IconicFontDrawable(this, IconicIcon.ion_ios_checkmark_empty);
		drawable2.setIconColor(ContextCompat.getColor(this, android.R.color.white));
		drawable2.setSize(Utils.convertDpToPx(this, 21));
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(drawable2);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean home = true;

		// Ids that are not Cancel, Add or Save, such as the home/up arrow, fall to the final else
		// and also save.
		if (item.getItemId() == DisplayOption.CANCEL.ordinal()) {
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
			alert_confirm.setMessage(getString(R.string.cancle_confirm)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 'YES'
					hideKeyboard();
					CategoryLabelEdit.this.setResult(RESULT_CANCELED);
					CategoryLabelEdit.this.finish();
				}
			}).setNegativeButton(android.R.string.no, null);
			AlertDialog alert = alert_confirm.create();
			alert.show();

			// Only the Cancel branch returns false. Add and Save return true.
			home = false;

		} else if (item.getItemId() == DisplayOption.ADD.ordinal()) {
			CategoryInfoVO categoryVo = new CategoryInfoVO();
			// Post-increment: with nextCategoryId at 5, the item gets id 5, the counter becomes 6,
			// and order is set to 6. saveAndFinish overwrites order with the list position anyway.
			categoryVo.setCategoryId(nextCategoryId++);
			categoryVo.setLabel("New Item");
			categoryVo.setColor(Color.DKGRAY);
			categoryVo.setEnabled(true);
			categoryVo.setOrder(nextCategoryId);
			adapter.addData(categoryVo);

		} else if (item.getItemId() == DisplayOption.SAVE.ordinal()) {
			saveAndFinish();

		} else {
			saveAndFinish();
		}

		return home;
	}


	/**
	 * Back saves rather than discards and is consumed; other keys, such as volume, go on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)  {
		switch (keyCode)  {
			case KeyEvent.KEYCODE_BACK:
				saveAndFinish();
				break;
			default:
				break;
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, e);
	}

	private void saveAndFinish() {
		final Realm realm = Realm.getDefaultInstance();

		// The latch is counted down at the end of the transaction body, so await() returns once
		// the write has run.
		final CountDownLatch latch = new CountDownLatch(1);
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				List<CategoryInfoVO> destList = adapter.getItems();
				for (int i = 0; i < destList.size() ; i++) {
					// Order comes from position in the adapter list (the first item gets 0, the
					// second 1), so whatever arrangement the list holds is what gets stored.
					destList.get(i).setOrder(i);
				}
				// The whole table is cleared before the list is written back, so categories
				// dropped from the adapter disappear from the database. Both steps run in one
				// transaction, and Realm rolls them back together if the body throws.
				realm.delete(CategoryInfoVO.class);
				realm.copyToRealmOrUpdate(destList);
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		realm.close();

		// The keyboard is hidden before finishing so it does not stay open after a label field had
		// focus.
		hideKeyboard();
		CategoryLabelEdit.this.setResult(RESULT_OK);
		CategoryLabelEdit.this.finish();
	}


	private void hideKeyboard() {
		// The window token comes from the focused view. When nothing has focus there is no token,
		// and the keyboard is left alone.
		View view = this.getCurrentFocus();
		if (view != null)  {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
