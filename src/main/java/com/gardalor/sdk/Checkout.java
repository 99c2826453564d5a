/*
 * Shows a searchable product list that grows as the user scrolls. onCreate builds an ApiInterface
 * from the intent's credentials, wires the views and asks for the first batch. onProductList
 * appends each batch and hides the loading views. Reaching the bottom while mIsLoading is false
 * asks again. A search cancels the pending request, clears the list and starts over. Destroying
 * the screen cancels any request and notifies every GardaLorListener.
 */
package com.gardalor.sdk;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardalor.sdk.adapters.ProductListAdapter;
import com.gardalor.sdk.api.ApiInterface;
import com.gardalor.sdk.api.ProductListRequest;
import com.gardalor.sdk.dialogs.ViewProductDialog;
import com.gardalor.sdk.models.Product;

import java.util.ArrayList;
import java.util.List;

public class Checkout extends ListActivity
	implements AbsListView.OnScrollListener, ProductListRequest.OnProductListListener {
	
	public static final String EXTRA_APP_ID = "appID";
	public static final String EXTRA_DEVELOPER_ID = "developerID";
	public static final String EXTRA_KEYWORDS = "keywords";
	public static final String EXTRA_TOKEN = "token";
	
	private ProductListAdapter mAdapter = new ProductListAdapter(this);
	private EditText mEditSearch;
	// True from the start: onCreate asks for the first page itself, so the scroll listener's call
	// when it is set asks for none.
	private boolean mIsLoading = true;
	/**
	 * Keywords sent with every request: empty unless the intent carries some, then replaced by the
	 * search box text on each search.
	 */
	private String mKeywords = "";
	/**
	 * Holds only the latest request; loadProducts overwrites it, so cancel reaches just the most
	 * recent one.
	 */
	private ProductListRequest mRequest;
	private ApiInterface mInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_checkout);
		// Order matters: onHandleIntent creates mInterface and onSetupView sets mEditSearch, and
		// loadProducts and onProductList use both, so each must run before the first request.
		onHandleIntent(getIntent());
		onSetupView();
		loadProducts();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mRequest != null) mRequest.cancel();
		
		// Every registered listener is told, however the screen closes: close button, back, or
		// system. A copy is walked, so a listener may remove itself here.
		for (GardaLorListener listener : new ArrayList<GardaLorListener>(GardaLor.getListeners())) {
			listener.onSDKClose();
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Product product = mAdapter.getItem(position);
		
		// Only the product's url reaches the dialog, together with the same mInterface the list
		// uses.
		new ViewProductDialog(this, mInterface, product.url).show();
	}

	@Override
	public void onProductList(List<Product> products, String keywords) {
		Editable search = mEditSearch.getText();
		
		// Cleared so that onScroll may ask for the next page; an empty page ends the list, and
		// only a new search asks again.
		mIsLoading = products.isEmpty();
		
		findViewById(R.id.listProgress).setVisibility(View.GONE);
		findViewById(R.id.loadingView).setVisibility(View.GONE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);
		mAdapter.addItems(products);
		
		// Fills the box only when it is empty, so typed text is never overwritten; launched with
		// keywords "shoes" and an empty box, the first batch puts "shoes" there.
		if (TextUtils.isEmpty(search)) mEditSearch.setText(keywords);
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                     int totalItemCount) {
		
		// Example: first visible 10, 6 visible and 16 in total gives 16 >= 16, so the bottom is
		// reached; an empty list, 0 + 0 >= 0, also counts as the bottom.
		boolean reachedBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		
		if (reachedBottom && !mIsLoading) {
			loadProducts();
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	private void loadProducts() {
		// Set before the request goes out, so further scroll events ask for nothing until
		// onProductList clears it.
		mIsLoading = true;
		findViewById(R.id.listProgress).setVisibility(View.VISIBLE);
		
		mRequest = mInterface.getProductList(mKeywords, this);
	}
	
	private void onHandleIntent(Intent intent) {
		String appID = intent.getStringExtra(EXTRA_APP_ID);
		String developerID = intent.getStringExtra(EXTRA_DEVELOPER_ID);
		String token = intent.getStringExtra(EXTRA_TOKEN);
		
		mInterface = new ApiInterface(this, appID, developerID, token);
		
		if (intent.hasExtra(EXTRA_KEYWORDS)) {
			mKeywords = intent.getStringExtra(EXTRA_KEYWORDS);
		}
		
	}
	
	private void onSetupView() {
		ListView listView = getListView();
		ImageButton closeButton = (ImageButton) findViewById(R.id.close);
		ImageButton searchButton = (ImageButton) findViewById(R.id.search);
		
		mEditSearch = (EditText) findViewById(R.id.editSearch);

		setListAdapter(mAdapter);
		
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
				// Either the keyboard's search action or an Enter key event starts a search;
				// returning false leaves the event to the default handling as well.
				if (actionID == EditorInfo.IME_ACTION_SEARCH
						|| (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					runSearch();
				}
				
				return false;
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				runSearch();
			}
		});
		
		listView.setOnScrollListener(this);
	}
	
	private void resetProducts() {
		mAdapter.clear();
	}
	
	private void runSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
		mKeywords = mEditSearch.getText().toString();
		// The page still in flight is cancelled and the list cleared first, so a new search replaces
		// the old results instead of adding to them.
		if (mRequest != null) mRequest.cancel();
		resetProducts();
		loadProducts();
	}

}
