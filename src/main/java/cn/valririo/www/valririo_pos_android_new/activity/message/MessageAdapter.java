/*
 * Backs the message-centre list with two row kinds. Each MessageItem's getType picks the row kind:
 * type 1 is a category row and type 2 is a single-message row. createHolder inflates the matching
 * layout and holder for that type. bindHolder hands the item to its holder, then marks the row
 * activated when the item equals the one stored by setSelectedItem, so one row can be highlighted.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkMessage;

import java.util.List;

/**
 * 消息中心列表适配器
 */

public class MessageAdapter extends BaseRecyclerViewAdapter<MessageItem> {

    /**
     * Item drawn as activated. When it is null no row is highlighted, since comparing a non-null
     * item with null gives false.
     */
    private MessageItem selectedItem;

    /**
     * Only stores the item. Rows update their activated state when they are next bound, so the
     * list must be rebound before the change shows.
     */
    public void setSelectedItem(MessageItem item) {
        selectedItem = item;
    }

    public MessageAdapter(List<MessageItem> dataList, RecyclerView rv) {
        super(dataList, rv);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Type 1 builds a category row and type 2 a message row; any other value leaves the holder
        // null.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_ctg, parent, false);
            viewHolder = new CategoryViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message, parent, false);
            viewHolder = new MessageViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        MessageItem item = mDataList.get(position);
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bindItem(item);
        } else if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bindItem(item);
        }

        // Both branches set the state because holders are recycled; without the reset a reused row
        // would keep another item's highlight.
        if (item.equals(selectedItem)) {
            holder.itemView.setActivated(true);
        } else {
            holder.itemView.setActivated(false);
        }
    }

    @Override
    public int getViewType(int position) {
        // The item's own type drives createHolder, so every item must report 1 or 2.
        return mDataList.get(position).getType();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        //状态
        private ImageView statusIv;

        //标题
        private TextView titleTv;

        //类型
        private TextView typeTv;

        //日期
        private TextView datetimeTv;


        public MessageViewHolder(View itemView) {
            super(itemView);

            statusIv = (ImageView) itemView.findViewById(R.id.status_iv);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            typeTv = (TextView) itemView.findViewById(R.id.type_tv);
            datetimeTv = (TextView) itemView.findViewById(R.id.datetime_tv);
        }

        public void bindItem(MessageItem item) {
            SdkMessage sdkMessage = item.getSdkMessage();

            // Status 1 hides the status icon; any other status value shows it.
            if (item.getStatus() == 1) {
                statusIv.setVisibility(View.GONE);
            } else {
                statusIv.setVisibility(View.VISIBLE);
            }

            // The type label is the same fixed string for every message row, whatever the message.
            typeTv.setText(ViewUtils.getString(R.string.message_system_store));
            titleTv.setText(sdkMessage.getTitle());
            datetimeTv.setText(sdkMessage.getCreatedDatetime());
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconIv;
        private TextView titleTv;
        private TextView countTv;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            iconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            countTv = (TextView) itemView.findViewById(R.id.count_tv);
        }

        /**
         * The title is read from the item's SdkMessage, so a category item needs one as well. The
         * count is shown as its plain decimal string.
         */
        public void bindItem(MessageItem item) {
            iconIv.setImageResource(item.getIcon());
            titleTv.setText(item.getSdkMessage().getTitle());
            countTv.setText(String.valueOf(item.getCount()));
        }
    }
}
