/*
 * Base RecyclerView adapter backed by a Cursor. The item count comes from the cursor, and before
 * each bind the cursor is moved to that row. A subclass then reads the current row in
 * bindViewHolder. A null or closed cursor counts as empty.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * 以 Cursor 为数据的 RecyclerView 适配器：条目数为 Cursor 的行数，
 * 绑定前把 Cursor 移到该行，子类在 bindViewHolder(holder, cursor) 里读取。
 * 超出 Cursor 行数的位置(子类额外加的格子)绑定时 Cursor 位置不变，由子类按 viewType 自行处理。
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;

    protected Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A null or closed cursor, or a position past the last row, leaves the cursor where it
        // was. bindViewHolder is still called, so the subclass has to check such positions itself.
        if (cursor != null && !cursor.isClosed() && position < cursor.getCount()) {
            cursor.moveToPosition(position);
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        // Treating a null or closed cursor as zero items keeps RecyclerView from binding rows that
        // cannot be read.
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();
    }
}
