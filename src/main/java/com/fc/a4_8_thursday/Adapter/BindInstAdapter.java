/*
 * Shows each entry of a MsgBind's data list as one item_equipment row with the instrument name and
 * company, and reports row taps back to the host by position. Each count and bind reads
 * msg.getData() again. Each holder's click handler calls the listener stored by
 * setRecyclerItemClickListener, so the listener has to be set before any row can be tapped.
 */
package com.fc.a4_8_thursday.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.MsgBind;

public class BindInstAdapter extends RecyclerView.Adapter<BindInstAdapter.MyViewHold> {

    private MsgBind msg;
    private Context mcontext;



    public BindInstAdapter(MsgBind msg, Context mcontext) {
        this.msg = msg;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public MyViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.item_equipment,null);

        return new MyViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHold holder, int position) {
        // The company goes into the view found as user_name. Both texts come from the same data
        // entry at this position.
        holder.tv_instName.setText(msg.getData().get(position).getInstName());
        holder.tv_userName.setText(msg.getData().get(position).getInstCompany());
    }

    @Override
    public int getItemCount() {
        // The count follows the current size of msg.getData(). This class has no notify call, so
        // the view only learns of list changes when the host tells it.
        return msg.getData().size();
    }

    public class MyViewHold extends  RecyclerView.ViewHolder{
        private  TextView tv_instName;
        private TextView tv_userName;

        public MyViewHold(@NonNull View itemView) {
            super(itemView);
            tv_instName=itemView.findViewById(R.id.equipment_name);
            tv_userName=itemView.findViewById(R.id.user_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's position at tap time, which can differ
                    // from the position it was bound at if rows have moved since.
                    mOnRecyclerItemClickListener.onRecyclerItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Stays null until setRecyclerItemClickListener is called. The click handler calls it without
     * a check.
     */
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public void setRecyclerItemClickListener(OnRecyclerItemClickListener  listener){
        mOnRecyclerItemClickListener =listener;
    }


    public interface OnRecyclerItemClickListener{
        void onRecyclerItemClick(int position);
    }

}
