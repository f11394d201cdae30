/*
 * Binds DoctorInfoBean entries to vertical RecyclerView rows with avatar, name, hospital,
 * department and distance. onCreateViewHolder inflates a row and the ViewHolder looks up its views
 * once; onBindViewHolder fills them and loads the avatar through the shared ImageLoader. A tap is
 * forwarded to whatever listener was last set with setOnItemClickLitener, read when the tap
 * happens, so the listener can be set after the rows are bound.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Vertical list of doctors of one category on the find-a-doctor screen: avatar, name, hospital,
 * department and distance. The list passed in is used directly; a tapped row hands its bean to the
 * OnItemClickLitener.
 */
public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.ViewHolder> {

    private ArrayList<DoctorInfoBean> data;
    /**
     * Supplies the corner-radius display options passed with every avatar load.
     */
    private Constants constants;
    private ImageLoader imageLoader;
    private OnItemClickLitener mOnItemClickLitener;

    public DoctorAdapter(Context context, ArrayList<DoctorInfoBean> data) {
        this.data = data;
        constants = Constants.instance(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_nearby_doctor, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bean is captured as final so the click listener set below reports the doctor this
        // row was bound to.
        final DoctorInfoBean doctorInfo = data.get(position);
        holder.nameText.setText(textOf(doctorInfo.getDoctorname()));
        holder.hospitalText.setText(textOf(doctorInfo.getHname()));
        holder.departmentText.setText(textOf(doctorInfo.getDname()));
        holder.distanceText.setText(textOf(doctorInfo.getDistance()));

        // The avatar address is the server's fixed web root followed by the bean's relative image
        // path; the path is appended as is.
        String url = "http://shop.example/yytweb/" + doctorInfo.getImageurl();
        imageLoader.displayImage(url, holder.avatarImage, constants.optionsCommonCornerRadius);

        // A fresh listener is set on every bind because a recycled row must report its current
        // doctor and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, doctorInfo);
                }
            }
        });
    }

    /**
     * Turns any value that Util.isEmpty rejects into an empty string, so the text view shows
     * nothing instead of a placeholder.
     */
    private static String textOf(String s) {
        return Util.isEmpty(s) ? "" : s;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Passing null stops tap reporting, because onClick checks for a listener before calling it.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Receives the tapped row's view and the doctor bound to that row.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, DoctorInfoBean doctorInfo);
    }

    /**
     * Looks up the five views of one row when the holder is created, so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView hospitalText;
        public TextView departmentText;
        public TextView distanceText;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_item_nearby_doctor);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_nearby_doctor_name);
            hospitalText = (TextView) itemView.findViewById(R.id.tv_item_nearby_doctor_hname);
            departmentText = (TextView) itemView.findViewById(R.id.tv_item_nearby_doctor_dname);
            distanceText = (TextView) itemView.findViewById(R.id.tv_item_nearby_doctor_distance);
        }
    }
}
