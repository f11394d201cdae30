/*
 * Shows the user's saved items as six swipeable fragment pages (drug, ill, symptom, target,
 * health, pharmacy) under a row of tab layouts, and keeps the tab highlight in step with the
 * current page. getWidget looks up every view, builds the six fragments into fragmentList in that
 * fixed order and hands them to the pager adapter. initWidget then paints the first tab as
 * selected. A tab tap calls setCurrentItem with that tab's index, and a page change runs
 * onPageSelected, so both paths restyle the same labels and indicator views. The pager index, the
 * fragment list order and the child order of collection_layout_subtitle must all agree.
 */
package com.zs.yytMobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.CollectionListViewPagerAdapter;
import com.zs.yytMobile.fragment.CollectionDrugFragment;
import com.zs.yytMobile.fragment.CollectionHealthFragment;
import com.zs.yytMobile.fragment.CollectionIllFragment;
import com.zs.yytMobile.fragment.CollectionPharmacyFragment;
import com.zs.yytMobile.fragment.CollectionSymptomFragment;
import com.zs.yytMobile.fragment.CollectionTargetFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar handling comes from BaseFragmentActivity: findView, setTitle and setLeftBtnImg are
 * called here, and the leftBtnAction and rightBtnAction callbacks are overridden below. The
 * activity itself is registered as the click listener for every tab.
 */
public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/** 药品 */
	public static final String MARKTYPE_DRUG = "1";
	/** 疾病 */
	public static final String MARKTYPE_ILL = "2";
	/** 症状 */
	public static final String MARKTYPE_SYMPTOM = "3";
	/**
	 * Mark-type code for the target tab. It is "5" while MARKTYPE_HEALTH is "4", so these codes do
	 * not follow page order (target is page 3, health is page 4) and cannot be used as pager
	 * indexes.
	 */
	public static final String MARKTYPE_TARGET = "5";
	/** 健康 */
	public static final String MARKTYPE_HEALTH = "4";
	/** 药房 */
	public static final String MARKTYPE_PHARMACY = "6";
	
	
	/**
	 * Its current item index decides which tab is shown as selected, whether the page is reached
	 * by swiping or by a tab tap.
	 */
	private ViewPager viewPager;
	private CollectionListViewPagerAdapter pagerAdapter;
	/**
	 * Page order is fixed by the add calls in getWidget: 0 drug, 1 ill, 2 symptom, 3 target, 4
	 * health, 5 pharmacy. The setCurrentItem numbers in onClick rely on this order.
	 */
	private List<Fragment> fragmentList;
	
	/**
	 * These hold the same instances that getWidget places into fragmentList, one per tab.
	 */
	private CollectionDrugFragment collectionDrugFragment;
	private CollectionIllFragment collectionIllFragment;
	private CollectionSymptomFragment collectionSymptomFragment;
	private CollectionTargetFragment collectionTargetFragment;
	private CollectionHealthFragment collectionHealthFragment;
	private CollectionPharmacyFragment collectionPharmacyFragment;
	
	/**
	 * Parent row of the six tabs. Its child index must equal the page index, because
	 * onPageSelected finds the tab with getChildAt(position) and getWidget attaches the click
	 * listener to every child.
	 */
	private LinearLayout collection_layout_subtitle;
	private LinearLayout collection_layout_drug;
	private LinearLayout collection_layout_ill;
	private LinearLayout collection_layout_symptom;
	private LinearLayout collection_layout_target;
	private LinearLayout collection_layout_health;
	private LinearLayout collection_layout_pharmacy;
	
	/**
	 * Tab labels. The selected one is colored lightgreen and every other one base_grey8.
	 */
	private TextView collection_title_txt_drug;
	private TextView collection_title_txt_ill;
	private TextView collection_title_txt_symptom;
	private TextView collection_title_txt_target;
	private TextView collection_title_txt_health;
	private TextView collection_title_txt_pharmacy;
	
	/**
	 * Selection indicator under each tab; in every styled state exactly one is VISIBLE. The others
	 * are set INVISIBLE rather than GONE, which keeps their layout space so the tab row does not
	 * shift when the selection moves.
	 */
	private View collection_title_view_drug_select;
	private View collection_title_view_ill_select;
	private View collection_title_view_symptom_select;
	private View collection_title_view_target_select;
	private View collection_title_view_health_select;
	private View collection_title_view_pharmacy_select;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before getWidget, because every findView lookup reads the
		// inflated act_collection layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collection);
		
		// getWidget must run before initWidget, which dereferences the label and indicator fields
		// that getWidget fills. In the reverse order those fields are still null and initWidget
		// would throw NullPointerException.
		this.getWidget();
		this.initWidget();
	}

	/**
	 * Does all one-time setup: shows and titles the title bar, caches every tab view, builds the
	 * fragments and the adapter, and registers the page listener and the tab click listeners.
	 */
	private void getWidget() {
		// The title bar view is made visible here and then filled by setTitle and setLeftBtnImg.
		// The back image set here is the button handled by leftBtnAction below.
		this.findView(R.id.title_bar).setVisibility(View.VISIBLE);
		this.setTitle("我的收藏");
		this.setLeftBtnImg(R.drawable.ic_back);

		viewPager = (ViewPager) findView(R.id.collection_viewPager);
		
		collection_layout_subtitle = (LinearLayout) findView(R.id.collection_layout_subtitle);
		collection_layout_drug = (LinearLayout) findView(R.id.collection_layout_drug);
		collection_layout_ill = (LinearLayout) findView(R.id.collection_layout_ill);
		collection_layout_symptom = (LinearLayout) findView(R.id.collection_layout_symptom);
		collection_layout_target = (LinearLayout) findView(R.id.collection_layout_target);
		collection_layout_health = (LinearLayout) findView(R.id.collection_layout_health);
		collection_layout_pharmacy = (LinearLayout) findView(R.id.collection_layout_pharmacy);
		
		collection_title_txt_drug = (TextView) findView(R.id.collection_title_txt_drug);
		collection_title_txt_ill = (TextView) findView(R.id.collection_title_txt_ill);
		collection_title_txt_symptom = (TextView) findView(R.id.collection_title_txt_symptom);
		collection_title_txt_target = (TextView) findView(R.id.collection_title_txt_target);
		collection_title_txt_health = (TextView) findView(R.id.collection_title_txt_health);
		collection_title_txt_pharmacy = (TextView) findView(R.id.collection_title_txt_pharmacy);
		
		collection_title_view_drug_select = findView(R.id.collection_title_view_drug_select);
		collection_title_view_ill_select = findView(R.id.collection_title_view_ill_select);
		collection_title_view_symptom_select = findView(R.id.collection_title_view_symptom_select);
		collection_title_view_target_select = findView(R.id.collection_title_view_target_select);
		collection_title_view_health_select = findView(R.id.collection_title_view_health_select);
		collection_title_view_pharmacy_select = findView(R.id.collection_title_view_pharmacy_select);
		
		fragmentList = new ArrayList<Fragment>();
		
		// Each fragment is created through its newInstance factory, which is passed the inherited
		// app field.
		collectionDrugFragment = CollectionDrugFragment.newInstance(app);
		collectionIllFragment = CollectionIllFragment.newInstance(app);
		collectionSymptomFragment = CollectionSymptomFragment.newInstance(app);
		collectionTargetFragment = CollectionTargetFragment.newInstance(app);
		collectionHealthFragment = CollectionHealthFragment.newInstance(app);
		collectionPharmacyFragment = CollectionPharmacyFragment.newInstance(app);
		
		// The add order defines the page indexes. Changing it also requires changing the
		// setCurrentItem numbers in onClick and the child order of the subtitle layout.
		fragmentList.add(collectionDrugFragment);
		fragmentList.add(collectionIllFragment);
		fragmentList.add(collectionSymptomFragment);
		fragmentList.add(collectionTargetFragment);
		fragmentList.add(collectionHealthFragment);
		fragmentList.add(collectionPharmacyFragment);
		
		// The adapter is given this activity's support FragmentManager, which manages the pages.
		pagerAdapter = new CollectionListViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		
		viewPager.setAdapter(pagerAdapter);
		// A limit of 6 pages on each side covers all five other pages. As a result, all six
		// fragments stay alive together and none is torn down while the user swipes between tabs.
		viewPager.setOffscreenPageLimit(6);
		// Only onPageSelected does any work; the scroll callbacks are left empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageSelected(int position) {
				// Each pass of this loop fetches the same child, the one at index position, so the
				// outcome depends only on position. For example, swiping to page 2 fetches the
				// third child, which matches collection_layout_symptom: its label turns lightgreen
				// and only its indicator is shown.
				final int len = collection_layout_subtitle.getChildCount();
				for (int i = 0; i < len; i++) {
					final View view = collection_layout_subtitle
							.getChildAt(position);
					// The comparison is by reference against the cached tab layouts. A child that
					// is none of them leaves the styling unchanged.
					if (view == collection_layout_drug) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.lightgreen));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));
						
						collection_title_view_drug_select.setVisibility(View.VISIBLE);
						collection_title_view_ill_select.setVisibility(View.INVISIBLE);
						collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
						collection_title_view_target_select.setVisibility(View.INVISIBLE);
						collection_title_view_health_select.setVisibility(View.INVISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
								
					} else if (view == collection_layout_ill) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.lightgreen));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));
						
						collection_title_view_drug_select.setVisibility(View.INVISIBLE);
						collection_title_view_ill_select.setVisibility(View.VISIBLE);
						collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
						collection_title_view_target_select.setVisibility(View.INVISIBLE);
						collection_title_view_health_select.setVisibility(View.INVISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
						
					} else if (view == collection_layout_symptom) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.lightgreen));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

						collection_title_view_drug_select.setVisibility(View.INVISIBLE);
						collection_title_view_ill_select.setVisibility(View.INVISIBLE);
						collection_title_view_symptom_select.setVisibility(View.VISIBLE);
						collection_title_view_target_select.setVisibility(View.INVISIBLE);
						collection_title_view_health_select.setVisibility(View.INVISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
						
					} else if (view == collection_layout_target) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.lightgreen));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

						collection_title_view_drug_select.setVisibility(View.INVISIBLE);
						collection_title_view_ill_select.setVisibility(View.INVISIBLE);
						collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
						collection_title_view_target_select.setVisibility(View.VISIBLE);
						collection_title_view_health_select.setVisibility(View.INVISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
						
					}else if (view == collection_layout_health) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.lightgreen));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

						collection_title_view_drug_select.setVisibility(View.INVISIBLE);
						collection_title_view_ill_select.setVisibility(View.INVISIBLE);
						collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
						collection_title_view_target_select.setVisibility(View.INVISIBLE);
						collection_title_view_health_select.setVisibility(View.VISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
						
					}else if (view == collection_layout_pharmacy) {
						collection_title_txt_drug
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_ill
								.setTextColor(getResources().getColor(
										R.color.base_grey8));
						collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
						collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.lightgreen));

						collection_title_view_drug_select.setVisibility(View.INVISIBLE);
						collection_title_view_ill_select.setVisibility(View.INVISIBLE);
						collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
						collection_title_view_target_select.setVisibility(View.INVISIBLE);
						collection_title_view_health_select.setVisibility(View.INVISIBLE);
						collection_title_view_pharmacy_select.setVisibility(View.VISIBLE);
						
					}
				}
				
			}
		});
		// Page 0 is selected at setup. initWidget then paints the drug tab directly instead of
		// relying on this listener for the first page.
		viewPager.setCurrentItem(0);
		
		// Every child of the subtitle row gets this activity as its click listener. onClick
		// ignores any child that is not one of the six tab layouts.
		final int len = collection_layout_subtitle.getChildCount();
		for(int i = 0; i < len; i++)
			collection_layout_subtitle.getChildAt(i).setOnClickListener(this);
		
	}

	/**
	 * Sets the initial state that matches page 0: the drug label is lightgreen, all others
	 * base_grey8, and only the drug indicator is visible. This must stay identical to the drug
	 * branch of onPageSelected and onClick.
	 */
	private void initWidget() {
		
		collection_title_txt_drug.setTextColor(getResources().getColor(R.color.lightgreen));
		collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
		collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
		collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
		collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
		collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

		collection_title_view_drug_select.setVisibility(View.VISIBLE);
		collection_title_view_ill_select.setVisibility(View.INVISIBLE);
		collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
		collection_title_view_target_select.setVisibility(View.INVISIBLE);
		collection_title_view_health_select.setVisibility(View.INVISIBLE);
		collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Maps each tab layout to its fixed page index (drug 0 through pharmacy 5), moves the pager
	 * there and restyles the tabs at once. When the page actually changes, onPageSelected repaints
	 * the same state, so both branches for a tab must set identical colors and visibility. Tapping
	 * the tab already shown just reapplies the same styling.
	 */
	@Override
	public void onClick(View v) {
		if (v == collection_layout_drug) {
			viewPager.setCurrentItem(0);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.lightgreen));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

			collection_title_view_drug_select.setVisibility(View.VISIBLE);
			collection_title_view_ill_select.setVisibility(View.INVISIBLE);
			collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
			collection_title_view_target_select.setVisibility(View.INVISIBLE);
			collection_title_view_health_select.setVisibility(View.INVISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
						
		} else if (v == collection_layout_ill) {
			viewPager.setCurrentItem(1);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.lightgreen));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

			collection_title_view_drug_select.setVisibility(View.INVISIBLE);
			collection_title_view_ill_select.setVisibility(View.VISIBLE);
			collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
			collection_title_view_target_select.setVisibility(View.INVISIBLE);
			collection_title_view_health_select.setVisibility(View.INVISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
			
		} else if (v == collection_layout_symptom) {
			viewPager.setCurrentItem(2);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.lightgreen));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

			collection_title_view_drug_select.setVisibility(View.INVISIBLE);
			collection_title_view_ill_select.setVisibility(View.INVISIBLE);
			collection_title_view_symptom_select.setVisibility(View.VISIBLE);
			collection_title_view_target_select.setVisibility(View.INVISIBLE);
			collection_title_view_health_select.setVisibility(View.INVISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
			
		} else if (v == collection_layout_target) {
			// Index 3 is the target page, whose mark-type code is "5", not "3" or "4".
			viewPager.setCurrentItem(3);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.lightgreen));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

			collection_title_view_drug_select.setVisibility(View.INVISIBLE);
			collection_title_view_ill_select.setVisibility(View.INVISIBLE);
			collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
			collection_title_view_target_select.setVisibility(View.VISIBLE);
			collection_title_view_health_select.setVisibility(View.INVISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
			
		}else if (v == collection_layout_health) {
			viewPager.setCurrentItem(4);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.lightgreen));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.base_grey8));

			collection_title_view_drug_select.setVisibility(View.INVISIBLE);
			collection_title_view_ill_select.setVisibility(View.INVISIBLE);
			collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
			collection_title_view_target_select.setVisibility(View.INVISIBLE);
			collection_title_view_health_select.setVisibility(View.VISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.INVISIBLE);
			
		}else if (v == collection_layout_pharmacy) {
			viewPager.setCurrentItem(5);
			
			collection_title_txt_drug.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_ill.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_symptom.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_target.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_health.setTextColor(getResources().getColor(R.color.base_grey8));
			collection_title_txt_pharmacy.setTextColor(getResources().getColor(R.color.lightgreen));

			collection_title_view_drug_select.setVisibility(View.INVISIBLE);
			collection_title_view_ill_select.setVisibility(View.INVISIBLE);
			collection_title_view_symptom_select.setVisibility(View.INVISIBLE);
			collection_title_view_target_select.setVisibility(View.INVISIBLE);
			collection_title_view_health_select.setVisibility(View.INVISIBLE);
			collection_title_view_pharmacy_select.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * The back image in the title bar closes this screen by calling finish.
	 */
	@Override
	protected void leftBtnAction() {
		this.finish();
	}

	@Override
	protected void rightBtnAction() {

	}
	
}
