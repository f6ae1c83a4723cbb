/*
 * Binds a list of device alarm records to RecyclerView rows. Each row shows a thumbnail, a title
 * made from the channel and the alarm kind, a relative time and a snapshot. The kind is chosen
 * first from three fixed title strings and then from alarmType codes. Times are given relative to
 * today's local midnight. Tapping the snapshot opens ShowPicActivity with its URL, and tapping the
 * row passes its position to the listener.
 */
package com.quarotec.androidp2pclientwithlt.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarotec.androidp2pclientwithlt.DevList.ShowPicActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {

    private List<DeviceAlarm> mList;
    Context mContext;
    private ItemClickListener mItemClickListener;
    /**
     * format0 is used for alarms from before yesterday and includes the month and day; format1
     * shows the time only. Both use the default locale and time zone.
     */
    SimpleDateFormat format0 = new SimpleDateFormat("MM-dd HH:mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
    private String TAG="AlarmListAdapter";

    public AlarmListAdapter(Context context, List<DeviceAlarm> list) {
        mContext = context;
        // The list is kept by reference, so changes made to it by the caller show up after the
        // adapter is notified.
        mList = list;
    }

    /**
     * Holds the four views found once for each inflated row, so rebinding skips the lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mAlarmIcon;
        TextView mAlarmTitle;
        TextView mAlarmMotionType;
        SimpleDraweeView mSnapShow;

        public ViewHolder(View view) {
            super(view);
            mAlarmIcon = (SimpleDraweeView) view.findViewById(R.id.id_alarm_icon);
            mAlarmTitle = (TextView) view.findViewById(R.id.title);
            mAlarmMotionType = (TextView) view.findViewById(R.id.motion_type);
            mSnapShow = (SimpleDraweeView) view.findViewById(R.id.img_snap_show);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_alarmlist1, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DeviceAlarm item = mList.get(position);

        long todayTimes = getTimesmorning();

        String game_time;
        // With midnight today at T, any time after T is labelled today. Times after T minus
        // 86,400,000 ms, up to and including T, are labelled yesterday. Anything older shows the
        // full date, so an alarm at exactly T counts as yesterday.
        if (item.alarmTime > todayTimes) {
            game_time = mContext.getString(R.string.today) + " " + format1.format(new Date(item.alarmTime));
        } else {
            if (item.alarmTime > todayTimes - 24 * 60 * 60 * 1000) {
                game_time = mContext.getString(R.string.yestoday) + " " + format1.format(new Date(item.alarmTime));
            } else {
                game_time = format0.format(new Date(item.alarmTime));
            }
        }

        String chName = "";
        // A negative channel means no prefix; channel 0 becomes "[CH1]".
        if( item.ch >= 0 ) {
            chName = "[CH"+(item.ch+1)+"]";
        }

        if (!TextUtils.isEmpty(item.thumbUrl)) {
            holder.mAlarmIcon.setImageURI(item.thumbUrl);
        }

        // Title matches set the sentinel values 2, 3 or 15000 that are checked below, so a
        // matching title wins over alarmType. The title must not be null.
        int alarm_type = -1;
        int alarm_human = -1;
        int alarm_electromobile = -1;
        if (item.title.equals("电瓶车")) {
            alarm_type = -1;
            alarm_human = -1;
            alarm_electromobile = 15000;
        }else {
            if (item.title.equals("人形侦测")) {
                alarm_human = 3;
                alarm_electromobile = -1;
            } else if (item.title.equals("移动侦测")) {
                alarm_type = 2;
                alarm_human = -1;
                alarm_electromobile = -1;
            }
        }
        Log.d("TAG", "onBindViewHolder: item.alarmType"+item.alarmType);
        String alarmTitle ;
        // Order of precedence: the motion, human and electric-vehicle flags come first, then
        // alarmType codes 150006 to 150008, then a generic alarm string.
        if (alarm_type == 2) {
            alarmTitle = chName + mContext.getString(R.string.motion_detect);
        }else if (alarm_human == 3) {
            alarmTitle = chName + mContext.getString(R.string.human_dete);
        }else if (alarm_electromobile == 15000) {
            alarmTitle = chName + mContext.getString(R.string.electromobile_dete);
        }else if (item.alarmType == 150006){
            alarmTitle = chName + mContext.getString(R.string.car_dete);

        }else if (item.alarmType == 150007){
            alarmTitle = chName + mContext.getString(R.string.moto_dete);

        }else if (item.alarmType == 150008){
            alarmTitle = chName + mContext.getString(R.string.bicycle_dete);

        }else {
            alarmTitle = chName + mContext.getString(R.string.tip_alarm_happen1);
        }

        holder.mAlarmTitle.setText(alarmTitle);
        holder.mAlarmMotionType.setText(game_time);


        try {
            if (TextUtils.isEmpty(item.picUrl)) {
                Uri uri = Uri.parse("res:///2131231057");
                holder.mSnapShow.setImageURI(uri);
                holder.mSnapShow.setVisibility(View.VISIBLE);

            } else {
                holder.mSnapShow.setImageURI(Uri.parse(item.picUrl));
                holder.mSnapShow.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }

        // The tap only opens the viewer when there is a real picture URL, not for the fallback
        // image.
        holder.mSnapShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(item.picUrl)) {
                    Intent intent = new Intent(mContext, ShowPicActivity.class);
                    intent.putExtra("picUrl", item.picUrl);
                    ActivityUtils.startActivity(intent);
                }
            }
        });

        // Only rows bound after a listener is set get a click handler; the position is the one
        // captured at bind time.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return mList.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Plain data for one alarm. alarmTime is in epoch milliseconds, as it is passed to new Date,
     * and a negative ch means no channel.
     */
    public static class DeviceAlarm {

        public int ch;
        public String thumbUrl;
        public String picUrl;

        public String eventId;

        public int alarmType;
        public String title;

        public long alarmTime;

    }


    //获取今天零点的时间值（毫秒）；
    public static long getTimesmorning()
    {
        // Keeps today's date in the default time zone and zeroes the time fields; for example,
        // 15:42:10.500 becomes 00:00:00.000 of the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        return time;
    }
}
