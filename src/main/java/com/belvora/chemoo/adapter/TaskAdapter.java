/*
 * Shows TaskBean.Data tasks in item_task rows, each with its gold and points reward, a progress
 * label and an action button whose text and color follow the task's status. Status 0 shows a gray
 * go-to button, 1 a yellow claim button, and 2 a gray claimed button with the rewards counted as
 * received. A button tap forwards the task id, row position and status to the CallBack registered
 * through setListener. For that reason, setListener must be called before any row is clicked.
 * setResult swaps the list without refreshing, so showing the new data needs notifyDataSetChanged
 * afterwards.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.TaskBean;
import com.belvora.chemoo.ui.view.CustomTextView;
import com.belvora.chemoo.util.SpanUtil;

import java.util.List;


public class TaskAdapter extends BaseAdapter {
    private Context context;
    private List<TaskBean.Data> list;
    CallBack listener;


    /**
     * list must be non-null, since getCount and getItem use it without checks.
     */
    public TaskAdapter(Context context, List<TaskBean.Data> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps a reference to the given list, so later changes by the caller show up on the next
     * refresh.
     */
    public void setResult(List<TaskBean.Data> result) {
        this.list = result;

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaskBean.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout params from the root of item_task are not
            // applied.
            convertView = View.inflate(context, R.layout.item_task, null);
            holder.tv_jinbi = (TextView) convertView.findViewById(R.id.tv_jinbi);
            holder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
            holder.tv_jifen_get = (TextView) convertView.findViewById(R.id.tv_jifen_get);
            holder.tv_jinbi_get = (TextView) convertView.findViewById(R.id.tv_jinbi_get);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ctv_qw = (CustomTextView) convertView.findViewById(R.id.ctv_qw);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final TaskBean.Data bean = getItem(position);

        // Reward labels show the amount with a leading plus in text_black, then the unit; a gold
        // of 5 reads "+5 金币".
        SpanUtil.create()
                .addForeColorSection("+" + bean.getGold(), context.getResources()
                        .getColor(R.color.text_black))
                .addSection(" 金币").showIn(holder.tv_jinbi);


        SpanUtil.create()
                .addForeColorSection("+" + bean.getIntegral(), context.getResources()
                        .getColor(R.color.text_black))
                .addSection(" 积分").showIn(holder.tv_jifen);

        // These defaults also cover any status other than 0, 1 or 2: nothing received and progress
        // 0/1.
        String jifenGet = "0";
        String jinbiGet = "0";
        String statusStr = "0/1";
        switch (bean.getStatus()) {
            case 0:
                jifenGet = 0 + "";
                jinbiGet = 0 + "";

                statusStr = "0/1";
                holder.ctv_qw.setText("前往");
                holder.ctv_qw.setTextColor(context.getResources().getColor(R.color.text_gray));

                break;
            case 1:

                jifenGet=0+"";
                jinbiGet=0+"";
                statusStr = "0/1";

                holder.ctv_qw.setText("领取");
                holder.ctv_qw.setTextColor(context.getResources().getColor(R.color.yellow_main));
                break;
            // Only a claimed task counts its rewards as received: integral 20 and gold 5 become
            // "20" and "5", with progress 1/1.
            case 2:
                jifenGet= bean.getIntegral()+"";
                jinbiGet= bean.getGold()+"";
                statusStr = "1/1";
                holder.ctv_qw.setText("已领取");
                holder.ctv_qw.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
        }
        holder.tv_status.setText(statusStr);
        holder.tv_name.setText(bean.getName());


        // Received amounts are colored colorPrimaryDark; the points line has a leading "已领取"
        // label, the gold line does not.
        SpanUtil.create()
                .addSection("已领取").addForeColorSection(jifenGet, context.getResources().getColor(R.color.colorPrimaryDark))
                .addSection("积分")
                .showIn(holder.tv_jifen_get);


        SpanUtil.create()
                .addForeColorSection(jinbiGet, context.getResources().getColor(R.color.colorPrimaryDark))
                .addSection("金币")
                .showIn(holder.tv_jinbi_get);


        // bean and position are captured on each bind, so a recycled row reports the task it
        // currently shows; the status passed is the one read at bind time.
        holder.ctv_qw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategory(bean.getTaskId(), position, bean.getStatus());
            }
        });


        return convertView;
    }


    class ViewHolder {
        TextView tv_jinbi, tv_jifen, tv_jifen_get, tv_jinbi_get, tv_status, tv_name;
        CustomTextView  ctv_qw;


    }

    private void getCategory(long id ,int position ,int status) {
        listener.back(id ,position,status);


    }





    public void setListener(CallBack listener) {
        this.listener = listener;
    }

    /**
     * Receives the task id, the row position and the status at bind time; the receiver decides
     * what each status leads to.
     */
    public interface CallBack {
        void back(long id ,final int position ,int status);

    }


}
