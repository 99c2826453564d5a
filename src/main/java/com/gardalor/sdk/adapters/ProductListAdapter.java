/*
 * Lists products in an Android list, one row per product, each row inflated from the item_product
 * layout. createView inflates a row, looks up its child views once and stores them in a ViewHolder
 * as the row's tag. getView reuses a recycled row when the list offers one, then fills in text,
 * images through Volley's shared ImageLoader, a rating, and list-price and savings rows that show
 * only for products that are on sale. addItems, clear and setItems change the backing list and
 * then call notifyDataSetChanged so the list redraws.
 */
package com.gardalor.sdk.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardalor.sdk.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gardalor.sdk.models.Product;
import com.gardalor.sdk.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list owned by the adapter; addItems and setItems copy the given elements into it, so
     * the caller's list object is never kept.
     */
    private List<Product> mItems = new ArrayList<Product>();

    /**
     * Cached child views of one row, so findViewById runs once when a row is inflated rather than
     * on every bind.
     */
    class ViewHolder {
        NetworkImageView productImage;
        TextView productListPrice;
        TextView productName;
        TextView productPrice;
        RatingBar productRating;
        TextView productReviewCount;
        TextView productSavings;
        TableRow rowListPrice;
        TableRow rowSavings;
        NetworkImageView storeImage;
    }

    public ProductListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Product getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = getItem(position);
        // A non-null convertView is a row this adapter built in createView, so its tag is always a
        // ViewHolder.
        if (convertView == null) {
            convertView = createView();
        }

        /* Get the view holder for the current view */
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ImageLoader loader = VolleyManager.getImageLoader();
        Resources res = mContext.getResources();

        holder.storeImage.setImageUrl(product.storeImageUrl, loader);
        holder.productImage.setImageUrl(product.imageUrl, loader);
        holder.productName.setText(product.name);
        // Formats with the default locale, e.g. 19.5 becomes "$19.50", though some locales use a
        // comma as the separator.
        holder.productPrice.setText(String.format("$%.2f", product.price));

        // Visibility is set on every bind, not just for sale items, because a recycled row may
        // still show the rows of the previous product.
        holder.rowListPrice.setVisibility(product.isSaving() ? View.VISIBLE : View.GONE);
        holder.rowSavings.setVisibility(product.isSaving() ? View.VISIBLE : View.GONE);

        // Texts are only set for sale items; a non-sale row keeps stale text, but that text is
        // hidden because both rows are GONE.
        if (product.isSaving()) {
            // With savings 5 and a percentage of 25 this gives "$5.00 (25.00%)"; "%%" prints a
            // literal percent sign.
            holder.productSavings.setText(String.format("$%.2f (%.2f%%)", product.getSavings(), product.getSavingsPercentage()));
            holder.productListPrice.setText(String.format("$%.2f", product.listPrice));
        }

        holder.productRating.setRating((float) product.rating);
        // INVISIBLE keeps the bar's space in the layout when there are no reviews, whereas GONE
        // would remove it.
        holder.productRating.setVisibility(product.reviewCount > 0 ? View.VISIBLE : View.INVISIBLE);
        // The count both picks the plural form from R.plurals.reviews and fills its format
        // argument, so 0 reviews still shows a text.
        holder.productReviewCount.setText(res.getQuantityString(R.plurals.reviews, product.reviewCount,
                    product.reviewCount));
        return convertView;
    }

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_product, null);
        ViewHolder holder = new ViewHolder();

        holder.rowListPrice = (TableRow) view.findViewById(R.id.rowListPrice);
        holder.rowSavings = (TableRow) view.findViewById(R.id.rowSavings);
        holder.storeImage = (NetworkImageView) view.findViewById(R.id.storeImage);
        holder.productImage = (NetworkImageView) view.findViewById(R.id.productImage);
        holder.productListPrice = (TextView) view.findViewById(R.id.productListPrice);
        holder.productName = (TextView) view.findViewById(R.id.productName);
        holder.productPrice = (TextView) view.findViewById(R.id.productPrice);
        holder.productRating = (RatingBar) view.findViewById(R.id.productRating);
        holder.productReviewCount = (TextView) view.findViewById(R.id.productReviewCount);
        holder.productSavings = (TextView) view.findViewById(R.id.productSavings);
        // The strike-through flag is ORed onto the existing flags once at creation, and it stays
        // on the view through every later recycle.
        holder.productListPrice.setPaintFlags(holder.productListPrice.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
        view.setTag(holder);
        return view;
    }

    public void addItems(List<Product> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents and then triggers a single refresh, instead of one for clear and
     * another for addItems.
     */
    public void setItems(List<Product> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

}
