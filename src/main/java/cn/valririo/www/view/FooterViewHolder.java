/*
 * Holds the progress bar and loading text of a RecyclerView footer row, found once from the item
 * view so the adapter can update the loading state directly.
 */
package cn.valririo.www.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.www.config2.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;

    public TextView loadTv;

    public FooterViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        loadTv = (TextView) itemView.findViewById(R.id.loading_tv);
    }
}
