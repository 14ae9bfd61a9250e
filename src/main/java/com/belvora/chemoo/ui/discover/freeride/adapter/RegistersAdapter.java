/*
 * Binds a list of FreeRideRegister entries to rows built from the freeride_item_register_item
 * layout. getView keeps child views in a ViewHolder stored as the row tag, so recycled rows skip
 * the lookups. It then sets the avatar, nickname, gender icon and birthday text from the entry at
 * that position. getCount and getItem treat a null list as empty.
 */
package com.belvora.chemoo.ui.discover.freeride.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.vo.FreeRideRegister;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RegistersAdapter extends BaseAdapter{
    private List<FreeRideRegister> registers;
    private LayoutInflater inflater;

    public RegistersAdapter(Context context, List<FreeRideRegister> registers) {
        this.registers = registers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return registers == null ? 0 : registers.size();
    }

    @Override
    public Object getItem(int position) {
        return registers == null ? null : registers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated and their views looked up only when none is recycled; a recycled row
        // brings its holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.freeride_item_register_item, parent, false);


            holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.register_item_img);
            holder.nickTv = (TextView) convertView.findViewById(R.id.register_item_name);
            holder.sexIv = (ImageView) convertView.findViewById(R.id.register_item_sexId);
            holder.ageTv = (TextView) convertView.findViewById(R.id.register_item_ageId);
            holder.contactTv = (TextView) convertView.findViewById(R.id.register_item_contact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FreeRideRegister register = registers.get(position);

        // The avatar is loaded asynchronously with the app-wide avatar options.
        ImageLoader.getInstance().displayImage(register.getAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
        holder.nickTv.setText(register.getNickname());
        // Only the exact value "M" selects the man icon; any other value, null included, shows the
        // women icon.
        if ("M".equals(register.getGender())) {
            holder.sexIv.setImageResource(R.drawable.icon_man_small);
        } else {
            holder.sexIv.setImageResource(R.drawable.icon_women_small);
        }

        // String concatenation turns the birthday value into text, so setText receives a
        // CharSequence rather than a resource id.
        holder.ageTv.setText(register.getBirthday() + "");
        holder.contactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so each bind reuses the references found when the row was
     * inflated.
     */
    private final class ViewHolder {
        private CircleImageView avatarIv;

        private TextView nickTv;
        private ImageView sexIv;
        private TextView ageTv;
        private TextView contactTv;

    }
}
