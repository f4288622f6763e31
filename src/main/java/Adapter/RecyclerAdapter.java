/*
 * Shows call log entries in a RecyclerView, binding each LogResult's name, number and date through
 * RecyclerItemViewHolder and attaching a popup menu to the row's more icon. The menu opens the
 * dialer or an SMS app for the entry's number, or deletes the entry from the cache database
 * through CashingSqlitOpenHelper and from the list. The item list and helper are static, so every
 * instance shares them and each new adapter replaces them. The context used for popups and intents
 * is set in onCreateViewHolder, so it is only available once a holder has been created.
 */
package Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.util.List;

import net.dalil.eg.LogActivity;
import net.dalil.eg.R;
import net.evdavex.model.LogResult;
import net.evdavex.rest.request.CashingSqlitOpenHelper;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static List<LogResult> mItemList;
    private static CashingSqlitOpenHelper helper;
    Context context;
    PopupMenu popupMenu;
    LogActivity logActivity;


    /**
     * The list is kept by reference, not copied, so a delete from the popup also removes the entry
     * from the caller's list.
     */
    public RecyclerAdapter(List<LogResult> itemList) {
        mItemList = itemList;
        helper = CashingSqlitOpenHelper.getInsttance(context);
        logActivity=new LogActivity();
    }

    @Override

    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        return (null != mItemList ? mItemList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.log_recycler_item, parent, false);
        // Each new holder overwrites this with the parent's context, which the popup menu and the
        // dial and SMS intents then use.
        context = parent.getContext();
        return RecyclerItemViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final RecyclerItemViewHolder holder = (RecyclerItemViewHolder) viewHolder;
        // position is the bind-time index and is captured by the listeners below, so it stays
        // right only until the list changes and the rows are rebound.
        final LogResult logResult = mItemList.get(position);
        holder.setItemText(logResult.name);
        holder.setNumItem(logResult.number);
        holder.setDateItem(logResult.date);


        holder.popMoreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupMenu = new PopupMenu(context, holder.popMoreImg);
                popupMenu.getMenuInflater().inflate(R.menu.popup_log_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu ids are checked in order, and an unmatched item is still reported
                        // as handled by the final return true.
                        if (item.getItemId() == R.id.callItem) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // startActivity can throw, for example when no app handles the
                                // intent; the exception is swallowed so the menu just closes.
                                intent.setData(Uri.parse("tel: +" + mItemList.get(position).number));
                                context.startActivity(intent);
                            } catch (Exception ignored) {
                            }
                        } else if (item.getItemId() == R.id.sendMsgItem) {
                            try {
                                Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto: +" + mItemList.get(position).number));
                                context.startActivity(intentsms);
                            } catch (Exception ignored) {
                            }
                        } else if (item.getItemId() == R.id.deleteItem) {

                            // The database row is removed first, by id and number, then the list
                            // entry; notifyDataSetChanged rebinds every visible row, so the
                            // captured positions match the shorter list.
                            helper.logRemoveNum(mItemList.get(position).id, mItemList.get(position).number);
                            mItemList.remove(position);
                            notifyDataSetChanged();

                        }
                        return true;
                    }


                });

                popupMenu.show();

            }
        });


    }
}
