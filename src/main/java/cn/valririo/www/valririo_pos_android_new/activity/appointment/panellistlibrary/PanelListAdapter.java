/*
 * Builds a four-part table inside a PanelListLayout: a title cell, a column header strip, a row
 * header list, and the caller's content ListView inside a horizontal scroller. Subclasses supply
 * the content adapter. initAdapter places the pieces using margins of rowHeaderWidth and
 * columnHeaderHeight, then links scrolling so row headers follow the content vertically and column
 * headers follow it horizontally. Header sizes are copied from the first visible content row by a
 * posted alignHeaders call. Setters only store values, so title, colors and sizes take effect only
 * if set before initAdapter runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格面板的适配器：内容列表的每一行是一个横向的格子条(子类 createAdapter 给出)，
 * 顶部列头与内容一起横向滚动，左侧行头与内容一起纵向滚动。
 * 列头格宽、行头行高取内容第一行的实际尺寸。
 */
public abstract class PanelListAdapter {

    private final Context context;
    private final PanelListLayout panel;
    private final ListView contentListView;

    private List<String> columnHeaders = new ArrayList<>();
    private List<String> rowHeaders = new ArrayList<>();
    private String title = "";
    private int rowColor = Color.WHITE;
    private int columnColor = Color.WHITE;

    /**
     * Default sizes in pixels, used for the title cell and as the header margins.
     */
    private int rowHeaderWidth = 160;
    private int columnHeaderHeight = 60;

    private TextView titleTv;
    private LinearLayout columnHeaderLl;
    private HorizontalScrollView columnHeaderSv;
    private ListView rowHeaderLv;
    private HorizontalScrollView contentSv;
    private BaseAdapter contentAdapter;

    public PanelListAdapter(Context context, PanelListLayout panel, ListView contentListView) {
        this.context = context;
        this.panel = panel;
        this.contentListView = contentListView;
    }

    /** 内容列表的适配器 */
    protected abstract BaseAdapter createAdapter();

    public void setColumnHeaders(List<String> columnHeaders) {
        // A null list becomes empty; the list is kept by reference, so later edits show after
        // notifyDataSetChanged.
        this.columnHeaders = columnHeaders == null ? new ArrayList<String>() : columnHeaders;
    }

    public void setRowHeaders(List<String> rowHeaders) {
        this.rowHeaders = rowHeaders == null ? new ArrayList<String>() : rowHeaders;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        this.rowColor = Color.parseColor(color);
    }

    public void setColumnColor(String color) {
        this.columnColor = Color.parseColor(color);
    }

    public void setRowHeaderWidth(int px) {
        this.rowHeaderWidth = px;
    }

    public void setColumnHeaderHeight(int px) {
        this.columnHeaderHeight = px;
    }

    /** 由 PanelListLayout.setAdapter 调用：搭建面板并填入数据 */
    void initAdapter() {
        // 内容列表放进可横向滚动的容器，位于行头右侧、列头下方
        if (contentListView.getParent() != null) {
            ((ViewGroup) contentListView.getParent()).removeView(contentListView);
        }
        // Discards every child, including earlier headers, so calling initAdapter again rebuilds
        // the panel from scratch.
        panel.removeAllViews();

        titleTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setBackgroundColor(columnColor);
        panel.addView(titleTv, new FrameLayout.LayoutParams(rowHeaderWidth, columnHeaderHeight));

        columnHeaderSv = new HorizontalScrollView(context);
        columnHeaderSv.setHorizontalScrollBarEnabled(false);
        columnHeaderLl = new LinearLayout(context);
        columnHeaderLl.setOrientation(LinearLayout.HORIZONTAL);
        columnHeaderLl.setBackgroundColor(columnColor);
        columnHeaderSv.addView(columnHeaderLl);
        FrameLayout.LayoutParams columnLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnHeaderHeight);
        // The FrameLayout children overlap, so this margin is what puts the column headers to the
        // right of the title cell.
        columnLp.leftMargin = rowHeaderWidth;
        panel.addView(columnHeaderSv, columnLp);

        rowHeaderLv = new ListView(context);
        rowHeaderLv.setVerticalScrollBarEnabled(false);
        rowHeaderLv.setBackgroundColor(rowColor);
        // Copies the content divider so header rows and content rows keep the same pitch.
        rowHeaderLv.setDivider(contentListView.getDivider());
        rowHeaderLv.setDividerHeight(contentListView.getDividerHeight());
        FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(rowHeaderWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        rowLp.topMargin = columnHeaderHeight;
        panel.addView(rowHeaderLv, rowLp);

        contentSv = new HorizontalScrollView(context);
        // WRAP_CONTENT width lets the list grow wider than the screen, which gives the horizontal
        // scroller something to scroll.
        contentSv.addView(contentListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLp.leftMargin = rowHeaderWidth;
        contentLp.topMargin = columnHeaderHeight;
        panel.addView(contentSv, contentLp);

        contentAdapter = createAdapter();
        contentListView.setAdapter(contentAdapter);
        bindRowHeaders();
        // No row yet, so every column gets the 120 px fallback width until alignHeaders runs.
        bindColumnHeaders(null);

        // 纵向：内容与行头同步
        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                if (first != null) {
                    // Puts the same row at the same pixel offset; row 5 scrolled 30 px up gives
                    // setSelectionFromTop(5, -30).
                    rowHeaderLv.setSelectionFromTop(firstVisibleItem, first.getTop());
                }
            }
        });
        // 横向：内容与列头同步
        contentSv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                columnHeaderSv.scrollTo(scrollX, 0);
            }
        });
        // Consumes every touch so the header strip cannot be dragged out of step with the content.
        columnHeaderSv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // 列头只跟随内容滚动
                return true;
            }
        });

        // 内容排好后按第一行的格子尺寸对齐列头与行头
        contentListView.post(new Runnable() {
            @Override
            public void run() {
                alignHeaders();
            }
        });
    }

    private void bindRowHeaders() {
        rowHeaderLv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rowHeaders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                // Every header row takes the first content row's height; before layout that height
                // is 0 and the default item height stays.
                View firstRow = contentListView.getChildAt(0);
                if (firstRow != null && firstRow.getHeight() > 0) {
                    tv.setHeight(firstRow.getHeight());
                    tv.setMinimumHeight(firstRow.getHeight());
                }
                return tv;
            }
        });
    }

    private void bindColumnHeaders(View firstRow) {
        columnHeaderLl.removeAllViews();
        for (int i = 0; i < columnHeaders.size(); i++) {
            TextView tv = new TextView(context);
            tv.setText(columnHeaders.get(i));
            tv.setGravity(Gravity.CENTER);
            int width = 120;
            // Column i takes the width of child i of the first row; columns past the row's
            // children keep 120 px.
            if (firstRow instanceof ViewGroup && i < ((ViewGroup) firstRow).getChildCount()) {
                width = ((ViewGroup) firstRow).getChildAt(i).getWidth();
            }
            columnHeaderLl.addView(tv, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void alignHeaders() {
        View firstRow = contentListView.getChildAt(0);
        // With no content rows the headers stay as they were.
        if (firstRow != null) {
            bindColumnHeaders(firstRow);
            ((BaseAdapter) rowHeaderLv.getAdapter()).notifyDataSetChanged();
        }
    }

    /** 数据变化后刷新内容、行头与列头 */
    public void notifyDataSetChanged() {
        // Before initAdapter every field is null and nothing happens. After it, a fresh
        // ArrayAdapter picks up a replaced rowHeaders list, and alignment is posted so it measures
        // after the content lays out again.
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
        if (rowHeaderLv != null) {
            bindRowHeaders();
        }
        if (columnHeaderLl != null) {
            contentListView.post(new Runnable() {
                @Override
                public void run() {
                    alignHeaders();
                }
            });
        }
    }
}
