/*
 * Shows samples as an expandable list. Each top row displays a sample's name, user, start time and
 * status label, and tapping the row inserts or removes a nested RecyclerView listing that sample's
 * experiments. Data enters through setListDTOS. On expansion, SubViewAdapter supplies one row
 * holding another RecyclerView, and its MyListAdapter renders each experiment entry. Tapping an
 * experiment starts ClickIntentActivity with that entry as the "bean" extra. Whether a row is
 * expanded is kept in the tag of that row's main_tree_root_layout, not in any adapter field.
 */
package com.fc.a4_8_thursday.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fc.a4_8_thursday.AllPage.ClickIntentActivity;
import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.MsgExp;

import java.util.ArrayList;
import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.MainRecyclerViewHolder> {


    /**
     * Starts empty, so getItemCount returns 0 until setListDTOS supplies data.
     */
    private List<MsgExp.DataDTO> listDTOS=new ArrayList<>();

    /**
     * Keeps the caller's list reference instead of copying it, then rebinds every row through
     * notifyDataSetChanged.
     */
    public void setListDTOS(List<MsgExp.DataDTO> DTOS) {
        this.listDTOS = DTOS;
        notifyDataSetChanged();
    }

    @Override
    public MainRecyclerViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler, viewGroup, false);
        MainRecyclerViewHolder viewHolder = new MainRecyclerViewHolder(item);
        // A holder marked not recyclable is not reused for another position. The nested view added
        // on tap and the layout tag therefore stay with the row they belong to.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainRecyclerViewHolder viewHolder, int position) {

        if (viewHolder instanceof MainRecyclerViewHolder) {
            MainRecyclerViewHolder mvh = (MainRecyclerViewHolder) viewHolder;
            mvh.tv_sample.setText(listDTOS.get(position).getSample());
            mvh.tv_user.setText(listDTOS.get(position).getSampleUser());
            if (listDTOS.get(position).getSampleStartTime() != null) {
                // substring(10,19) keeps the characters at indexes 10 through 18. For a
                // 19-character value laid out as date, space, time, that is the space followed by
                // the eight time characters.
                mvh.tv_start_time.setText(listDTOS.get(position).getSampleStartTime().substring(10,19));
            } else {
                // Samples with no start time show four dashes in place of a time.
                mvh.tv_start_time.setText( "----");
            }
            // Maps the numeric status code string to a label. A code outside "0" to "10" matches
            // no case and leaves the status view's text unchanged.
            switch (listDTOS.get(position).getSampleStatus()) {
                case "0":
                    //Editable("0")
                    mvh.tv_status.setText("Editable");
                    break;
                case "1":
                    //Cancelled("1")
                    mvh.tv_status.setText("Cancelled");
                    break;
                case "2":
                    //Submitted("2")
                    mvh.tv_status.setText("Submitted");
                    break;
                case "3":
                    //Queued("3")
                    mvh.tv_status.setText("Queued");
                    break;
                case "4":
                    //Tune("4")
                    mvh.tv_status.setText("Tune");

                    break;
                case "5":
                    //Lock("5")
                    mvh.tv_status.setText("Lock");
                    break;
                case "6":
                    //Shim("6")
                    mvh.tv_status.setText("Shim");
                    break;
                case "7":
                    //Gain("7")
                    mvh.tv_status.setText("Gain");
                    break;
                case "8":
                    //Acquire("8")
                    mvh.tv_status.setText("Acquire");
                    break;
                case "9":
                    //Done("9")
                    mvh.tv_status.setText("Done");
                    break;
                case "10":
                    //Error("10")
                    mvh.tv_status.setText("Error");
                    break;
            }


            // The listener is set again on every bind. It captures the position from this bind to
            // pick the sample's experiment list.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searches the tapped row itself for main_tree_root_layout, the container that
                    // hosts the nested list.
                    LinearLayout linearLayout = v.findViewById(R.id.main_tree_root_layout);
                    // A new RecyclerView and adapter are built on every tap from the sample's
                    // current experiment list, even when the tap will collapse the row.
                    RecyclerView subView = new RecyclerView(v.getContext());
                    //实例化子Adapter
                    SubViewAdapter adapter = new SubViewAdapter(listDTOS.get(position).getExpinfoList());
                    subView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    subView.setAdapter(adapter);
                    //根据linearLayout设置的tag值进行判断是否要将孩子view添加到视图中
                    int flag = linearLayout.getTag() == null ? 1 : (int) linearLayout.getTag();
                    switch (flag) {
                        case 1:
                            //tag==1,说明LinearLayout下没有subView，进行向下查找
                            linearLayout.addView(subView);
                            //给subView设置个标记，方便进行销毁
                            subView.setTag(101);
                            //记录linearLayout的状态
                            linearLayout.setTag(2);
                            break;
                        default:
                            //说明subView已经在存在了，需要进行销毁操作
                            linearLayout.removeView(v.findViewWithTag(101));
                            //记录LinearLayout状态
                            linearLayout.setTag(1);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
             // One top-level row per sample in listDTOS.
             return listDTOS.size();
    }

    /**
     * Wraps a sample's whole experiment list in a single row whose layout holds the inner
     * RecyclerView rv_in. The nested list therefore appears as one item of the subview.
     */
    private static class SubViewAdapter extends RecyclerView.Adapter {

        List<MsgExp.DataDTO.ExpinfoListDTO> listDTOS;
        private Context context;

        public SubViewAdapter(List<MsgExp.DataDTO.ExpinfoListDTO> list) {

            // Stores the sample's list reference as given. The inner MyListAdapter receives this
            // same reference.
            this.listDTOS = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof SubViewHolder) {
                SubViewHolder mvh = (SubViewHolder) viewHolder;
                mvh.rv.setLayoutManager(new LinearLayoutManager(context));
                Log.e("TAG", "" + "list" + listDTOS);

                // Each bind builds a fresh MyListAdapter. addItems hands it the list and triggers
                // a redraw of the inner view.
                MyListAdapter myListAdapter=new MyListAdapter();
                mvh.rv.setAdapter(myListAdapter);
                myListAdapter.addItems(listDTOS);

            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 1, because that single row carries the entire experiment list in its own
            // RecyclerView.
            return 1;
        }


        private static class SubViewHolder extends RecyclerView.ViewHolder {
            RecyclerView rv;

            private SubViewHolder(View itemView) {
                super(itemView);
                rv = itemView.findViewById(R.id.rv_in);
            }
        }

    }

    /**
     * Holds a top-level row's views. The ids tv_two to tv_five receive sample, user, start time
     * and status in that order.
     */
    protected static class MainRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_sample;
        private TextView tv_user;
        private TextView tv_start_time;
        private TextView tv_status;

        public MainRecyclerViewHolder(View itemView) {
            super(itemView);

            tv_sample=itemView.findViewById(R.id.tv_two);
            tv_user=itemView.findViewById(R.id.tv_three);
            tv_start_time=itemView.findViewById(R.id.tv_four);
            tv_status=itemView.findViewById(R.id.tv_five);


        }

    }



    /**
     * Renders each experiment of one sample as a row with experiment, solvent, start time and
     * status. A tap on a row opens a detail screen. listDTOS is null until addItems is called.
     */
    private static class MyListAdapter extends RecyclerView.Adapter {
        List<MsgExp.DataDTO.ExpinfoListDTO> listDTOS;

        /**
         * Replaces the list reference and asks the inner view to rebind all rows.
         */
        public void addItems(List<MsgExp.DataDTO.ExpinfoListDTO> list) {

            this.listDTOS = list;
            notifyDataSetChanged();

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list, viewGroup, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder holder = (MyViewHolder) viewHolder;
                // one shows the experiment and two the solvent, both read from the entry at this
                // position.
                holder.one.setText(listDTOS.get(position).getExpinfoExperiment());
                holder.two.setText(listDTOS.get(position).getExpinfoSolvent());


                if (listDTOS.get(position).getExpinfoStartTime() != null) {
                    // Applies the same index 10 to 18 cut as the sample start time. A null time
                    // falls back to four dashes.
                    holder.three.setText(listDTOS.get(position).getExpinfoStartTime().substring(10, 19));
                    Log.e("TAG", "" + listDTOS.get(position).getExpinfoStartTime().substring(10, 19));
                } else {
                    holder.three.setText("----");
                }
                // Uses the same code-to-label mapping as sample rows. An unmatched code leaves the
                // previous text in place.
                switch (listDTOS.get(position).getExpinfoStatus()) {
                    case "0":
                        //Editable("0")
                        holder.four.setText("Editable");
                        break;
                    case "1":
                        //Cancelled("1")
                        holder.four.setText("Cancelled");
                        break;
                    case "2":
                        //Submitted("2")
                        holder.four.setText("Submitted");
                        break;
                    case "3":
                        //Queued("3")
                        holder.four.setText("Queued");
                        break;
                    case "4":
                        //Tune("4")
                        holder.four.setText("Tune");

                        break;
                    case "5":
                        //Lock("5")
                        holder.four.setText("Lock");
                        break;
                    case "6":
                        //Shim("6")
                        holder.four.setText("Shim");
                        break;
                    case "7":
                        //Gain("7")
                        holder.four.setText ("Gain");
                        break;
                    case "8":
                        //Acquire("8")
                        holder.four.setText("Acquire");
                        break;
                    case "9":
                        //Done("9")
                        holder.four.setText("Done");
                        break;
                    case "10":
                        //Error("10")
                        holder.four.setText("Error");
                        break;

                }


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the activity from the row view's own context.
                        Intent intent = new Intent(v.getContext(), ClickIntentActivity.class);
                        // Passes the entry bound at this position under the key "bean", so
                        // ClickIntentActivity reads the experiment from that extra. This call only
                        // compiles if the entry type is Serializable or Parcelable.
                        intent.putExtra("bean", listDTOS.get(position));
                        v.getContext().startActivity(intent);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // One row per experiment entry.
            return listDTOS.size();
        }

        /**
         * Fields one to four receive experiment, solvent, start time and status label.
         */
        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView one,two,three,four;

            public MyViewHolder(View itemView) {
                super(itemView);
                one = itemView.findViewById(R.id.one);
                two = itemView.findViewById(R.id.two);
                three = itemView.findViewById(R.id.three);
                four = itemView.findViewById(R.id.four);
            }
        }
    }
}
