/*
 * ButterKnife binder for the message center screen: bind looks up the messages list view and
 * stores it in the activity, then attaches a debounced click listener on the back button that
 * forwards to the activity's onClick. unbind clears only the list field; the click listener stays
 * on the view.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MessageCenterActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.message.MessageCenterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming the field if the layout lacks this id, so
        // the layout and the annotated field must stay in step.
        target.messagesRecycleView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.messages_recycle_view, "field 'messagesRecycleView'"), R.id.messages_recycle_view, "field 'messagesRecycleView'");
        View view = (View) finder.findRequiredView(source, R.id.back_tv, "method 'onClick'");
        // The debouncing listener drops clicks that arrive in quick succession, so one tap on back
        // triggers one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.messagesRecycleView = null;
    }
}
