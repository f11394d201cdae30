/*
 * Binds DoctorInfoBean entries to horizontal RecyclerView cards showing avatar, name and
 * department. Cards are inflated in onCreateViewHolder, and the holder finds their views once.
 * onBindViewHolder fills the text, starts the avatar load and sets a click listener, which
 * forwards the card's bean to the OnItemClickLitener current at tap time.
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
 * Horizontal row of doctors on the find-a-doctor screen: one card per doctor with avatar, name and
 * department. The list passed in is used directly; a tapped card hands its bean to the
 * OnItemClickLitener.
 */
public class HorizontalDoctorAdapter extends RecyclerView.Adapter<HorizontalDoctorAdapter.ViewHolder> {

    private ArrayList<DoctorInfoBean> data;
    private Constants constants;
    private ImageLoader imageLoader;
    private OnItemClickLitener mOnItemClickLitener;

    public HorizontalDoctorAdapter(Context context, ArrayList<DoctorInfoBean> data) {
        this.data = data;
        constants = Constants.instance(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_horizontal_doctor, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Name and department fall back to an empty string when Util.isEmpty rejects them, so a
        // recycled card never keeps the previous doctor's text.
        final DoctorInfoBean doctorInfo = data.get(position);
        String name = doctorInfo.getDoctorname();
        holder.nameText.setText(Util.isEmpty(name) ? "" : name);
        String dname = doctorInfo.getDname();
        holder.departmentText.setText(Util.isEmpty(dname) ? "" : dname);

        // The fixed server web root plus the bean's relative image path; the image loader uses the
        // shared corner-radius options.
        String url = "http://shop.example/yytweb/" + doctorInfo.getImageurl();
        imageLoader.displayImage(url, holder.avatarImage, constants.optionsCommonCornerRadius);

        // The listener is replaced on each bind so a recycled card reports the doctor it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, doctorInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The listener is read at tap time, so setting or replacing it affects cards that are already
     * bound.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, DoctorInfoBean doctorInfo);
    }

    /**
     * Caches the avatar, name and department views of one card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView departmentText;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.img_item_horizontal_doctor);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_horizontal_doctor_name);
            departmentText = (TextView) itemView.findViewById(R.id.tv_item_horizontal_doctor_dname);
        }
    }
}
