/*
 * Shows a message center: a left list whose rows are category items (type 1) followed by paged
 * system messages (type 2), with a detail fragment beside it for the selected row. onCreate builds
 * the category rows from settings and preselects the category passed as msgType;
 * onFirstWindowFocus starts the first message query, and onHttpResponse appends each page, drives
 * the adapter's load-more state and, on the first page, selects a message. Each row click creates
 * its fragment once and later switches to it. readCount counts system messages newly marked read,
 * and it is returned to the caller when the screen is closed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.MessageStatusDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.MessageStatus;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */

public class MessageCenterActivity extends BaseActivity {
    @Bind(R.id.messages_recycle_view)
    RecyclerView messagesRecycleView;

    /**
     * Backs the adapter. Category rows are added first in onCreate; system messages are appended
     * after them page by page.
     */
    private List<MessageItem> messageCategories;

    /**
     * 本次新读的系统消息数量
     */
    private int readCount = 0;

    private MessageAdapter adapter;

    private MessageItem selectedCategory;

    /**
     * The "msgType" extra, compared against each row's categoryType to choose the row selected at
     * start. It defaults to 0 when absent.
     */
    private int msgType = 0;

    /**
     * Paging cursor from the last successful response. A null value means the first page;
     * load-more passes the stored value.
     */
    private PostBackParameter postBackParameter;

    private MessageSystemFragment systemFragment;
    private MessageBirthdayCtgFragment birthdayFragment;
    private MessageStockWarnCtgFragment stockWarnFragment;
    private MessageShelfLifeWarnCtgFragment shelfLifeWarnFragment;

    /**
     * True until the first successful message page has been handled. It controls the initial
     * selection and whether an empty page ends loading.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        if (intent != null) {
            msgType = getIntent().getIntExtra("msgType", 0);
        }

        loadCategories();
        setupRecyclerView();

        // At this point only category rows exist, so only a category can be preselected here.
        // System messages are selected later in onHttpResponse.
        int index = -1;
        for (int i = 0; i < messageCategories.size(); i++) {
            if (messageCategories.get(i).getCategoryType() == msgType) {
                index = i;
                break;
            }
        }
        if (index > -1 && adapter.getItemCount() > index) {
            // Reuses the click listener so that a preselection takes the same path as a user tap.
            adapter.getOnItemClickListener().onItemClick(index);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messagesRecycleView.setLayoutManager(linearLayoutManager);
        messagesRecycleView.addItemDecoration(new DividerItemDecoration(2, 0));

        adapter = new MessageAdapter(messageCategories, messagesRecycleView);
        adapter.setShowFooter(true);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions past the data list, such as the footer row shown by setShowFooter, are
                // ignored.
                if (position >= messageCategories.size()) {
                    return;
                }

                selectedCategory = messageCategories.get(position);
                adapter.setSelectedItem(selectedCategory);
                adapter.notifyDataSetChanged();

                // 2: 系统消息, 1: 分类消息
                if (selectedCategory.getType() == 2) {
                    // Marks the row read in memory, and saveStatus below persists it. The query
                    // beforehand decides whether this click counts as a new read.
                    selectedCategory.setStatus(1);

                    SdkMessage msg = selectedCategory.getMessage();
                    List<MessageStatus> statuses = MessageStatusDao.getInstance().queryStatuses("msgUid=? AND status=?", new String[]{"" + msg.getUid(), "1"});
                    if (ListUtil.isEmpty(statuses)) {
                        readCount++;
                    }
                    MessageStatusDao.getInstance().saveStatus(msg.getUid(), 1);

                    // Only the first system message creates the fragment. Later clicks reuse it
                    // and swap in the new message.
                    if (systemFragment == null) {
                        systemFragment = MessageSystemFragment.newInstance(msg);
                        replaceFragment(systemFragment);
                    } else {
                        // switchFragment does nothing when the system fragment is already current,
                        // but setMessage still updates its contents.
                        switchFragment(systemFragment);
                        systemFragment.setMessage(msg);
                    }
                } else if (selectedCategory.getType() == 1) {
                    // 1: 会员生日, 3: 库存预警, 4: 保质期预警
                    int ctgType = selectedCategory.getCategoryType();
                    // Each category type keeps one fragment instance. Other category values are
                    // ignored.
                    if (ctgType == 1) {
                        if (birthdayFragment == null) {
                            birthdayFragment = MessageBirthdayCtgFragment.newInstance();
                            replaceFragment(birthdayFragment);
                        } else {
                            switchFragment(birthdayFragment);
                        }
                    } else if (ctgType == 3) {
                        if (stockWarnFragment == null) {
                            stockWarnFragment = MessageStockWarnCtgFragment.newInstance();
                            replaceFragment(stockWarnFragment);
                        } else {
                            switchFragment(stockWarnFragment);
                        }
                    } else if (ctgType == 4) {
                        if (shelfLifeWarnFragment == null) {
                            shelfLifeWarnFragment = MessageShelfLifeWarnCtgFragment.newInstance();
                            replaceFragment(shelfLifeWarnFragment);
                        } else {
                            switchFragment(shelfLifeWarnFragment);
                        }
                    }
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtil2.logError("chl", "on load more >>>>>>>>>>>>");
                adapter.loadMoreStart();
                // Requests the next page using the cursor from the last response. The result
                // arrives through onHttpResponse, which resolves the adapter's loading state.
                MessageHelper.queryMessages(null, postBackParameter, tag);
            }
        });

        messagesRecycleView.setAdapter(adapter);
    }

    /**
     * Builds category rows in a fixed order, birthday (1), shelf life (4), then stock warning (3),
     * each included only when its setting is on. Counts come from global state. The stock warning
     * count is the size of the cached product list and can be refreshed by updateStockWarnCount.
     */
    private void loadCategories() {
        messageCategories = new ArrayList<>();

        if (AppSettings.enableMemberPrint) {
            MessageItem ctgBirthday = new MessageItem(1);
            ctgBirthday.setIcon(R.drawable.message_birthday);
            ctgBirthday.setCount(GlobalState.pendingMessages.getMsgBirthdayCountInner());
            ctgBirthday.setCategoryType(1);
            SdkMessage msg = new SdkMessage();
            msg.setTitle(getString(R.string.message_birthday));
            ctgBirthday.setMessage(msg);
            messageCategories.add(ctgBirthday);
        }

        if (AppSettings.enableReceiptEmail) {
            MessageItem ctgShelfLifeWarn = new MessageItem(1);
            ctgShelfLifeWarn.setIcon(R.drawable.message_shelf_life);
            ctgShelfLifeWarn.setCount(GlobalState.pendingMessages.getMsgShelfLifeCountInner());
            ctgShelfLifeWarn.setCategoryType(4);
            SdkMessage msg = new SdkMessage();
            msg.setTitle(getString(R.string.message_shelf_life));
            ctgShelfLifeWarn.setMessage(msg);
            messageCategories.add(ctgShelfLifeWarn);
        }

        if (GlobalState.userOption.getStockBelowZero() == 1) {
            MessageItem ctgStockWarn = new MessageItem(1);
            ctgStockWarn.setIcon(R.drawable.message_stock_warn);
            ctgStockWarn.setCount(GlobalState.cachedSdkProducts.size());
            ctgStockWarn.setCategoryType(3);
            SdkMessage msg = new SdkMessage();
            msg.setTitle(getString(R.string.message_stock));
            ctgStockWarn.setMessage(msg);
            messageCategories.add(ctgStockWarn);
        }
    }

    /**
     * Appends one type 2 row per message. A message counts as read if any stored status row has
     * its uid. All statuses are loaded once per page instead of once per message.
     */
    private void addMessages(List<SdkMessage> messages) {
        if (ListUtil.isNotEmpty(messages)) {
            List<MessageStatus> messageStatuses = MessageStatusDao.getInstance().queryStatuses(null, null);
            for (SdkMessage msg : messages) {
                MessageItem messageItem = new MessageItem(2);
                messageItem.setMessage(msg);

                for (MessageStatus ms : messageStatuses) {
                    if (ms.getMsgUid() == msg.getUid()) {
                        messageItem.setStatus(1);
                        break;
                    }
                }
                messageCategories.add(messageItem);
            }
        }
    }

    @Override
    protected boolean onFirstWindowFocus() {
        // Starts the first page with a null cursor. The tag registered next is what lets
        // onHttpResponse accept the reply.
        MessageHelper.queryMessages(null, null, tag);
        addRequestTag(tag + "searchMessage");
        showDefaultLoading();
        return super.onFirstWindowFocus();
    }

    @OnClick(R.id.back_tv)
    public void onClick(View view) {
        if (view.getId() == R.id.back_tv) {
            onBackPressed();
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData response) {
        String tag = response.getTag();
        LogUtil2.printLong("data.tag = " + tag + ", isSuccess = " + response.isSuccess());
        // Responses whose tag this screen did not register are ignored, because the bus delivers
        // responses for every request.
        if (requestTags.contains(tag)) {
            dismissLoading();
            if (response.isSuccess()) {
                if (tag.equals(this.tag + "searchMessage")) {
                    MessageListResponse data = (MessageListResponse) response.getResult();
                    postBackParameter = data.getPostBackParameter();

                    addMessages(data.getMessages());

                    int pageSize = data.getPageSize();
                    int requestCount = data.getMessages().size();

                    if (requestCount > 0) {
                        adapter.notifyDataSetChanged();
                    }

                    // A full page, meaning the count is a multiple of pageSize, may have more
                    // pages after it. Example with pageSize 20: 20 gives success, 7 ends loading,
                    // and 0 ends loading except on the first load.
                    if (requestCount != 0 && requestCount % pageSize == 0) {
                        adapter.loadMoreSuccess();
                    } else if (requestCount == 0) {
                        if (!firstLoad) {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        adapter.loadMoreEnd();
                    }

                    if (firstLoad) {
                        if (msgType == 0) {
                            // If there are no system messages yet, this returns 0, so the first
                            // row is selected instead.
                            int firstMessageIndex = findFirstMessageIndex();
                            if (adapter.getItemCount() > firstMessageIndex) {
                                adapter.getOnItemClickListener().onItemClick(firstMessageIndex);
                            }
                        }
                        // Cleared after the first successful page, so later pages never change the
                        // selection.
                        firstLoad = false;
                    }
                }
            } else {
                showShortToastText(response.getAllErrorMessage());

                // Any failure for a registered tag resets the load-more footer, so the user can
                // try again.
                adapter.loadMoreFail();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with readCount, which lets the caller adjust its unread badge.
        Intent intent = new Intent();
        intent.putExtra("readCount", readCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void switchFragment(BaseFragment targetFragment) {
        // Nothing happens when no fragment is current or when the target is already current.
        if (currentFragment == null || targetFragment == null || currentFragment.equals(targetFragment)) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A target that has not been added is not shown, and currentFragment keeps its old value.
        if (targetFragment.isAdded()) {
            ft.show(targetFragment);
            ft.hide(currentFragment);
            ft.commit();

            currentFragment = targetFragment;
        }
    }

    /**
     * Updates the count on every stock warning row and redraws only those rows. It has no effect
     * when no categories exist.
     */
    public void updateStockWarnCount(int stockWarnCount) {
        if (ListUtil.isNotEmpty(messageCategories)) {
            for (int i = 0; i < messageCategories.size(); i++) {
                MessageItem item = messageCategories.get(i);
                if (item.getCategoryType() == 3) {
                    item.setCount(stockWarnCount);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private int findFirstMessageIndex() {
        int index = 0;
        for (int i = 0; i < messageCategories.size(); i++) {
            if (messageCategories.get(i).getType() == 2) {
                index = i;
                break;
            }
        }
        return index;
    }

}
