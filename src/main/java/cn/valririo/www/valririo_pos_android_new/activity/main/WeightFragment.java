/*
 * Drives the weighing screen of the checkout. A ScaleDriver obtained from ScaleFactory reads the
 * scale, and onScaleEvent, an Otto subscriber active after registerBus, turns each ScaleEvent into
 * the weight readout and the stableLl and pureLl indicators, copying a settled weight into
 * GlobalState.checkoutContext.sellingData. Under the readout a vertical pager flips between a
 * SellFragment page and a WeightSearchFragment page. When AppSettings.enableKitchenCopy is on and
 * sellMode is 1, an AiFreshDetectView panel can take the pager's place. All taps arrive in
 * onViewClicked, which refuses some actions while weighed items exist; onCreateView must finish
 * before the scale, pager or panel methods run, because they rely on its bound views and child
 * fragments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh.AiFreshDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh.MiniProductAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import hardware.scale.ScaleFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * isRestored, rootView and isResumed, used below, are inherited from BaseFragment.
 */
public class WeightFragment extends BaseFragment {

    /**
     * The Bind fields are filled by the generated ViewBinder during ButterKnife.bind in
     * onCreateView and set to null by ButterKnife.unbind in onDestroyView, so they are null
     * whenever no view exists.
     */
    @Bind(R.id.weight_fl)
    FrameLayout weightFl;
    @Bind(R.id.continue_ll)
    LinearLayout continueLl;
    @Bind(R.id.pure_ll)
    LinearLayout pureLl;
    @Bind(R.id.stable_ll)
    LinearLayout stableLl;
    @Bind(R.id.weight_unit_tv)
    TextView weightUnitTv;
    @Bind(R.id.weight_tv)
    TextView weightTv;
    @Bind(R.id.vvp)
    VerticalViewPager vvp;
    @Bind(R.id.pure_btn)
    Button pureBtn;
    @Bind(R.id.clear_btn)
    Button clearBtn;
    @Bind(R.id.detect_content_ll)
    LinearLayout detectContentLl;
    @Bind(R.id.vvp_content_ll)
    LinearLayout vvpContentLl;
    @Bind(R.id.detect_tab_ll)
    LinearLayout detectTabLl;
    @Bind(R.id.detect_tab_tv)
    TextView detectTabTv;
    @Bind(R.id.detect_tab_iv)
    ImageView detectTabIv;
    @Bind(R.id.detect_result_listview)
    ListView detectResultListview;
    @Bind(R.id.detect_right_ll)
    LinearLayout detectRightLl;

    /**
     * Created in onResume only while detect mode applies, and reset to null when that mode is off
     * or the view is destroyed, so null means no panel is attached.
     */
    private AiFreshDetectView freshDetectView;

    /**
     * Order matters: position 0 is sellFragment and position 1 is weightSearchFragment, and both
     * onPageSelected and the search_ll toggle depend on these indices.
     */
    private List<Fragment> pageFragments;
    /**
     * Kept across view recreation, so the next onCreateView reuses the same child instances.
     */
    private SellFragment sellFragment;
    private WeightSearchFragment weightSearchFragment;
    /**
     * May be null if ScaleFactory.createScale returns null; every use in this class checks for
     * that first.
     */
    private ScaleDriver scale;

    // 秤最近一次读到的重量
    private BigDecimal lastWeight = BigDecimal.ZERO;

    /**
     * Both colors are resolved when the fragment object is built, before any view exists.
     * weightColor draws positive readings; weightColorLight draws the leading zero and
     * non-positive readings.
     */
    private final int weightColor = ViewUtils.getColor(R.color.weight_color);
    private final int weightColorLight = ViewUtils.getColor(R.color.weight_color_light);

    public static final WeightFragment newInstance() {
        return new WeightFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the fragment is marked restored it never builds a view again, so the bound fields
        // stay null and onResume returns early.
        if (isRestored) {
            return null;
        }

        // With no checkout set up, the flag is latched so that every later call also skips
        // inflation.
        if (GlobalState.isCheckoutUnset()) {
            isRestored = true;
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_main_sell_weight, container, false);
        ButterKnife.bind(this, rootView);
        // Starts delivery to onScaleEvent, which posts to rootView, so rootView has to be assigned
        // first.
        registerBus();

        if (sellFragment == null) {
            sellFragment = SellFragment.newInstance();
        }
        if (weightSearchFragment == null) {
            weightSearchFragment = WeightSearchFragment.newInstance();
        }
        pageFragments = new ArrayList<>(2);
        pageFragments.add(sellFragment);
        pageFragments.add(weightSearchFragment);
        vvp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), pageFragments));
        vvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to the sell page reselects its first category. Opening the search page
                // empties GlobalState.pendingProducts before reloading the search list.
                if (position == 0) {
                    sellFragment.selectFirstCategory();
                } else if (position == 1) {
                    GlobalState.pendingProducts.clear();
                    weightSearchFragment.reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reads weightUnitTv and weightFl, so it must stay after ButterKnife.bind.
        refreshScaleSettings();

        // Clears any selection or scale weight left in sellingData by a previous view, and zeroes
        // lastScaleQty, the offset subtracted from readings while AppSettings.enableScaleSearch is
        // on.
        GlobalState.checkoutContext.sellingData.selectedProduct = null;
        GlobalState.checkoutContext.sellingData.selectedQty = null;
        GlobalState.checkoutContext.sellingData.scaleWeight = null;
        GlobalState.checkoutContext.sellingData.lastScaleQty = BigDecimal.ZERO;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null when onCreateView returned without inflating, in which case there is nothing to
        // show or hide.
        if (detectContentLl == null) {
            return;
        }

        // The detect panel, its result column and its tab appear only while enableKitchenCopy is
        // on and sellMode is 1. Otherwise any existing panel is cleared and dropped, so the next
        // resume that qualifies builds a fresh one.
        if (AppSettings.enableKitchenCopy && GlobalState.checkoutContext.sellMode == 1) {
            detectContentLl.setVisibility(View.VISIBLE);
            detectRightLl.setVisibility(View.VISIBLE);
            detectTabLl.setVisibility(View.VISIBLE);

            // The first resume that qualifies inflates and attaches the panel; later resumes only
            // restart the preview that onPause stopped.
            if (freshDetectView == null) {
                detectContentLl.removeAllViews();
                freshDetectView = (AiFreshDetectView) LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_fresh, null);
                freshDetectView.attach((MainActivity) getActivity(), freshDetectView, new AiFreshDetectView.ProductsCallback() {
                    @Override
                    public void onProductsChanged(List<SdkProduct> products) {
                        // Each change installs a new adapter over the reported products rather
                        // than updating the existing one.
                        MiniProductAdapter miniProductAdapter = new MiniProductAdapter(getActivity(), products);
                        detectResultListview.setAdapter(miniProductAdapter);
                    }
                });
                detectContentLl.addView(freshDetectView);
            } else {
                freshDetectView.startPreview();
            }
        } else {
            if (freshDetectView != null) {
                freshDetectView.clearAll();
                freshDetectView = null;
            }
            detectRightLl.setVisibility(View.GONE);
            detectContentLl.setVisibility(View.GONE);
            detectTabLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same condition as onResume, so a preview is stopped only while the panel is in
        // use.
        if (AppSettings.enableKitchenCopy && GlobalState.checkoutContext.sellMode == 1 && freshDetectView != null) {
            freshDetectView.stopPreview();
        }
    }

    /**
     * Reads the bit flags returned by scale.getPrecision: bit 0x0002 shows clearBtn, bit 0x0001
     * shows pureBtn and bit 0x0004 shows pureLl. For example, 0x0003 shows both buttons and hides
     * pureLl. Hidden buttons become INVISIBLE and keep their space, while pureLl becomes GONE;
     * with no scale, all three are hidden.
     */
    private void updateButtonVisibility() {
        if (scale != null) {
            int supportTags = scale.getPrecision();
            if ((supportTags & 0x0002) == 0) {
                clearBtn.setVisibility(View.INVISIBLE);
            } else {
                clearBtn.setVisibility(View.VISIBLE);
            }

            if ((supportTags & 0x0001) == 0) {
                pureBtn.setVisibility(View.INVISIBLE);
            } else {
                pureBtn.setVisibility(View.VISIBLE);
            }

            if ((supportTags & 0x0004) == 0) {
                pureLl.setVisibility(View.GONE);
            } else {
                pureLl.setVisibility(View.VISIBLE);
            }
        } else {
            clearBtn.setVisibility(View.INVISIBLE);
            pureBtn.setVisibility(View.INVISIBLE);
            pureLl.setVisibility(View.GONE);
        }
    }

    /**
     * continueLl's activated state mirrors AppSettings.enableScaleSearch, so this must run after
     * that flag changes.
     */
    private void updateContinueState() {
        if (AppSettings.enableScaleSearch) {
            continueLl.setActivated(true);
        } else {
            continueLl.setActivated(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Only stops reading. The scale object is kept, and the next onCreateView replaces it
        // through refreshScaleSettings.
        if (scale != null) {
            scale.stopReading();
        }

        // The detect view belongs to this view hierarchy, so the next view builds a new one.
        if (freshDetectView != null) {
            freshDetectView.clearAll();
            freshDetectView = null;
        }

        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.search_ll, R.id.clear_btn, R.id.menu_ll, R.id.continue_ll, R.id.pure_btn, R.id.detect_tab_ll, R.id.refresh_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.search_ll:
                // Flips the pager to the other of its two pages with animation, and onPageSelected
                // then prepares that page.
                if (vvp.getCurrentItem() == 0) {
                    vvp.setCurrentItem(1, true);
                } else {
                    vvp.setCurrentItem(0, true);
                }
                break;
            case R.id.clear_btn:
                // While enableScaleSearch is on and weighedItems has entries, the tap only shows a
                // toast and never reaches the scale.
                if (AppSettings.enableScaleSearch && ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.weighedItems)) {
                    showToastRes(R.string.can_not_zero_when_continue);
                    return;
                }

                if (scale != null) {
                    scale.supportsZero();
                }
                break;
            case R.id.menu_ll:
                // The menu popup opens only when resultPlus is empty; otherwise a warning toast
                // shows.
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    showToastRes(R.string.selling_warning);
                } else {
                    ((MainActivity) getActivity()).showMenuPopup();
                }
                break;
            case R.id.continue_ll:
                // The flag is toggled, saved through SettingsStore and shown on continueLl only
                // while weighedItems is empty, so it cannot change while weighed items exist.
                if (ListUtil.isEmpty(GlobalState.checkoutContext.sellingData.weighedItems)) {
                    AppSettings.enableScaleSearch = !AppSettings.enableScaleSearch;
                    SettingsStore.saveEnableScaleSearch(AppSettings.enableScaleSearch);
                    updateContinueState();
                } else {
                    showToastRes(R.string.selling_warning);
                }
                break;
            case R.id.pure_btn:
                // Same guard as clear_btn. When the scale reports the call as successful,
                // lastScaleQty resets to zero, so readings shown with enableScaleSearch on stop
                // subtracting any earlier offset.
                if (AppSettings.enableScaleSearch && ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.weighedItems)) {
                    showToastRes(R.string.can_not_peel_when_continue);
                    return;
                }

                if (scale != null) {
                    boolean success = scale.supportsTare();
                    LogUtil2.printLong("WeightFragment peeling = " + success);
                    if (success) {
                        GlobalState.checkoutContext.sellingData.lastScaleQty = BigDecimal.ZERO;
                    }
                }
                break;
            case R.id.detect_tab_ll:
                // Swaps which of the detect panel and the pager is visible, and sets the tab's
                // label and icon resources to match the new state.
                if (detectContentLl.getVisibility() == View.VISIBLE) {
                    detectContentLl.setVisibility(View.GONE);
                    vvpContentLl.setVisibility(View.VISIBLE);
                    detectTabTv.setText(getString(R.string.fresh_tab_tv_detect));
                    detectTabIv.setBackground(getResources().getDrawable(R.drawable.weight_detect));
                } else {
                    detectContentLl.setVisibility(View.VISIBLE);
                    vvpContentLl.setVisibility(View.GONE);
                    detectTabTv.setText(getString(R.string.fresh_tab_tv_normal));
                    detectTabIv.setBackground(getResources().getDrawable(R.drawable.weight_normal));
                }
                break;
            case R.id.refresh_tv:
                // Does nothing until a detect panel exists.
                if (freshDetectView != null) {
                    freshDetectView.recheckCamera();
                }
                break;
        }
    }

    /**
     * Handles a reading only while the fragment is resumed and sellMode is 1, 6 or 10. A weight
     * that differs from lastWeight counts as moving: sellingData.scaleWeight is cleared and the
     * stable indicator turns off. The same weight arriving again counts as settled: it is copied
     * into scaleWeight, and the stable indicator turns on if the shown value is positive. For
     * example, readings of 1.250 then 1.250 leave scaleWeight null after the first and 1.250 after
     * the second.
     */
    @com.squareup.otto.Subscribe
    public void onScaleEvent(ScaleEvent event) {
        LogUtil2.printLong("WeightFragment onScaleEvent, isFront = " + isResumed + ", weight = " + event.getWeight());

        if (isResumed && (GlobalState.checkoutContext.sellMode == 1 || GlobalState.checkoutContext.sellMode == 6 || GlobalState.checkoutContext.sellMode == 10)) {
            BigDecimal realWeight = event.getWeight();
            event.getTare();
            final int status = event.getStatus();


            // An event without a weight sets lastWeight to null, so the next event that has a
            // weight always takes the change path.
            if (realWeight != null) {
                if (lastWeight == null || realWeight.compareTo(lastWeight) != 0) {
                    lastWeight = realWeight;
                    syncWeight(null); // 稳定后再把重量变更
                    // View work is posted to rootView so that it runs on the main thread. Each
                    // runnable reads lastWeight at the moment it runs and first checks that the
                    // fragment is still active.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFragmentActive()) {
                                BigDecimal realWeight = lastWeight;
                                // With enableScaleSearch on, the readout shows the weight added on
                                // top of lastScaleQty: a reading of 1.250 with lastScaleQty 0.500
                                // shows 0.750.
                                if (AppSettings.enableScaleSearch) {
                                    LogUtil2.printLong("realWeight = " + realWeight + ", lastScaleQty = " + GlobalState.checkoutContext.sellingData.lastScaleQty);
                                    realWeight = realWeight.subtract(GlobalState.checkoutContext.sellingData.lastScaleQty);
                                }

                                displayWeight(realWeight);
                                stableLl.setActivated(false);
                            }
                        }
                    });
                } else {
                    syncWeight(lastWeight);

                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFragmentActive()) {
                                BigDecimal realWeight = lastWeight;
                                if (AppSettings.enableScaleSearch) {
                                    LogUtil2.printLong("realWeight = " + realWeight + ", lastScaleQty = " + GlobalState.checkoutContext.sellingData.lastScaleQty);
                                    realWeight = realWeight.subtract(GlobalState.checkoutContext.sellingData.lastScaleQty);
                                }

                                displayWeight(realWeight);

                                // Lights only for a positive shown value, so a settled zero, or a
                                // reading at or below lastScaleQty, leaves the indicator off.
                                if (realWeight.compareTo(BigDecimal.ZERO) > 0) {
                                    stableLl.setActivated(true);
                                } else {
                                    stableLl.setActivated(false);
                                }
                            }
                        }
                    });
                }
            } else {
                lastWeight = null;
                syncWeight(lastWeight);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentActive()) {
                            stableLl.setActivated(false);
                        }
                    }
                });
            }

            // Runs for every handled event, whatever its weight: pureLl is activated for status 1
            // and deactivated for any other status.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (isFragmentActive()) {
                        if (status == 1) {
                            pureLl.setActivated(true);
                        } else {
                            pureLl.setActivated(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes only when hosted by MainActivity. Null and zero are both stored as null, so
     * scaleWeight is either null or a non-zero settled reading.
     */
    private void syncWeight(BigDecimal weight) {
        if (getActivity() instanceof MainActivity) {
            if (weight != null && weight.compareTo(BigDecimal.ZERO) != 0) {
                GlobalState.checkoutContext.sellingData.scaleWeight = weight;
            } else {
                GlobalState.checkoutContext.sellingData.scaleWeight = null;
            }
        }
    }

    /**
     * Returns early when the fragment is inactive, so callers need not check.
     */
    private void displayWeight(BigDecimal realWeight) {
        if (!isFragmentActive()) {
            return;
        }

        LogUtil2.printLong("setWeightWithColor weight = " + realWeight);

        if (realWeight != null && realWeight.compareTo(BigDecimal.ZERO) > 0) {
            // Cleared first because the digits are appended below, while the light leading zero is
            // set only for values under 10.
            weightTv.setText("");
            BigDecimal realWeightBd = realWeight.setScale(3, BigDecimal.ROUND_HALF_UP);

            // The integer part picks the prefix: 1.2345 rounds half-up to 1.235 and shows as
            // 01.235, while 12.5 shows as 12.500 with no prefix.
            if (realWeightBd.intValue() < 10) {
                Spannable spannableStr = new SpannableString("0");
                spannableStr.setSpan(new ForegroundColorSpan(weightColorLight), 0, spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                weightTv.setText(spannableStr);
            }

            Spannable spannableStr = new SpannableString(realWeightBd.toPlainString());
            spannableStr.setSpan(new ForegroundColorSpan(weightColor), 0, spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            weightTv.append(spannableStr);
        } else {
            // Null shows 00.000. Zero or a negative value shows its rounded text, for example
            // 0.000 or -0.250, and the else branch colors all of it light.
            if (realWeight == null) {
                weightTv.setText("00.000");
            } else {
                BigDecimal realWeightBd = realWeight.setScale(3, BigDecimal.ROUND_HALF_UP);
                weightTv.setText(realWeightBd.toPlainString());
            }

            weightTv.setTextColor(weightColorLight);
        }
    }

    /**
     * Changes the bar only when it exists, the fragment is active and the value differs. The
     * scale, however, is always stopped for GONE and started for VISIBLE or INVISIBLE.
     */
    public void setWeightBarVisibility(int visibility) {
        LogUtil2.printLong("WeightFragment setWeightBarVisibility = " + visibility);

        if (weightFl != null && isFragmentActive()) {
            if (weightFl.getVisibility() != visibility) {
                weightFl.setVisibility(visibility);
            }
        }

        if (visibility == View.GONE) {
            closeScale();
        } else {
            startScale();
        }
    }

    /**
     * Relies on sellFragment, which exists only after onCreateView has passed its early returns.
     */
    public void setCategory(boolean reload, SdkCategory sdkCategory) {
        sellFragment.updateCategories(reload, sdkCategory);
    }

    /**
     * Rebuilds the scale from current settings. The unit label, the readout and the checkout's
     * scale state are reset; any previous scale is shut down through supportsStable and
     * stopReading, then dropped; ScaleFactory supplies a new one. Reading starts here only if the
     * weight bar is visible; otherwise it waits for setWeightBarVisibility.
     */
    private void refreshScaleSettings() {
        if (AppSettings.enableSpecialPrice && SettingsStore.getScaleUnit() == 1) {
            weightUnitTv.setText(getString(R.string.text_scale_unit_jin));
        } else {
            weightUnitTv.setText(getString(R.string.text_scale_unit_kg));
        }

        displayWeight(BigDecimal.ZERO);
        GlobalState.checkoutContext.resetScale();

        if (scale != null) {
            scale.supportsStable();
            scale.stopReading();
            scale = null;
        }


        // The new scale may be null, which updateButtonVisibility turns into hidden controls.
        scale = ScaleFactory.createScale();
        updateButtonVisibility();
        updateContinueState();
        if (weightFl.getVisibility() == View.VISIBLE) {
            startScale();
        }
    }

    /**
     * Public wrapper for refreshScaleSettings, which needs the bound views, so it only works while
     * a view exists.
     */
    public void refreshScale() {
        refreshScaleSettings();
    }

    /**
     * The readout is zeroed before reading stops, so no stale weight stays on screen.
     */
    public void closeScale() {
        LogUtil2.printLong("WeightFragment closeScale, scale = " + scale);
        if (scale != null) {
            displayWeight(BigDecimal.ZERO);
            scale.stopReading();
        }
    }

    /**
     * The readout is zeroed before reading starts, so the first event replaces a zero rather than
     * an older value.
     */
    public void startScale() {
        LogUtil2.printLong("WeightFragment startScale, scale = " + scale);
        if (scale != null) {
            displayWeight(BigDecimal.ZERO);

            scale.startReading();
        }
    }

    /**
     * Asks the sell page to reselect its category only when this fragment and sellFragment are
     * both active.
     */
    public void notifySellWeight() {
        if (isFragmentActive() && sellFragment != null && sellFragment.isFragmentActive()) {
            sellFragment.reselectCategory();
        }
    }

}
