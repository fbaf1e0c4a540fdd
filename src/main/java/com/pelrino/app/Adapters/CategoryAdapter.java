/*
 * Groups DetailStyleModel items into pages of up to four and shows one page per ListView row. Each
 * row is stretched to the height of the activity's content area and has four image slots. Pages
 * live in _itemsArrayList, which getCount and getView read. notifyConnectionManagerDataSetChanged
 * rebuilds the pages from a longer flat list, and the delete flow rebuilds them from the
 * activity's detailStyleModelList once the server answers. A tap on a filled slot packs that item
 * into a Bundle and swaps in a ProductViewPager, while a long tap, offered only outside the
 * activity's normal category view, confirms and then deletes the item through ConnectionManager;
 * slots past the end of a short page are blanked by catching IndexOutOfBoundsException rather than
 * by size checks.
 */
package com.pelrino.app.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.WeProducts.ProductViewPager;
import com.pelrino.app.utils.Animations;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter that shows DetailStyleModel items in pages of four for a ListView
 */
public class CategoryAdapter extends ArrayAdapter<List<DetailStyleModel>>
{
	//context from where this adapter is called (activity, fragment)
    public Context _context;
    /**
     * Pages shown by the list: each inner list holds up to four items, filled in order, and only
     * the last page may be shorter. getCount and getView read this field, so reassigning it, as
     * the rebuild and delete paths do, changes what the ListView shows on the next
     * notifyDataSetChanged.
     */
    public List<List< DetailStyleModel>> _itemsArrayList;
    public int _is_selected = -1;
    /**
     * Host activity; besides acting as a context it supplies the window used to size rows, the
     * image loading options, the normal_category_views flag, the shared detailStyleModelList and
     * replaceFragment.
     */
    public MyActivity activity;
    /**
     * Self reference set in the constructor, so the anonymous listeners below can reach this
     * adapter and its id.
     */
    public CategoryAdapter adapter;
    public ListView lv;
    /**
     * Owner value from the constructor; tap handlers put it into the Bundle under
     * id_for_category_pager.
     */
    public String id;

    //view holder class to build the model for the view
    private class ViewHolder
    {

        /**
         * One ImageView per slot of a page, slot 1 showing index 0 of the page and slot 4 showing
         * index 3.
         */
        ImageView category_image1;
        ImageView category_image2;
        ImageView category_image3;
        ImageView category_image4;
        /**
         * These receive the style number and sku text for each slot; every setText on them sits
         * inside a NullPointerException catch.
         */
        TextView debug1, debug2, debug3, debug4;
    }

    /**
     * Constructor for this class
     *
     * @param lv ListView reference which is managed by this adapter
     * @param activity activity where this adapter was actived
     * @param context context where this adapter was actived
     * @param itemsArrayList list of elements that will be displayed
     */
    public CategoryAdapter(final ListView lv,
                           final MyActivity activity,
                           final Context context,
                           final List<List<DetailStyleModel>> itemsArrayList, String owner)
    {
        // ArrayAdapter is given the same page list, but getCount is overridden, so the row count
        // follows _itemsArrayList even after that field is pointed at a new list.
        super(context, R.layout.category_row, itemsArrayList);
        this._itemsArrayList = itemsArrayList;
        this._context = context;
        this.activity = activity;
        this.adapter = this;
        this.lv = lv;
        this.id = owner;
    }

    /**
     * Rounds the item count up to whole pages of four: 10 items give 10 / 4 = 2 with remainder 2,
     * so 3 pages; 8 items give exactly 2; 0 items give 0.
     */
    private int getNumberOfPages(final List<DetailStyleModel> detailStyleModelList)
    {
        int number_of_pages = detailStyleModelList.size() / 4;
        if (detailStyleModelList.size() % 4 != 0)
        {
            number_of_pages = number_of_pages + 1;
        }

        return number_of_pages;

    }

    /**
     * Regroups a flat item list into pages of four and returns whether it was taken. It returns
     * true with nothing changed when the new list holds as many items as the current pages, false
     * when it would need fewer pages than are shown, and otherwise rebuilds _itemsArrayList and
     * redraws. Only counts are compared, never the items themselves.
     */
    public Boolean notifyConnectionManagerDataSetChanged(final List<DetailStyleModel> detailStyleModelList )
    {
        int desiredNumberOfPages = getNumberOfPages(detailStyleModelList);
        Log.d("new_we_bug", "we have to display " + detailStyleModelList.size() + " elements");
        Log.d("new_we_bug", "desiredNumberOfPages " + desiredNumberOfPages);


        // Size of the incoming list, compared below with the total held across all current pages,
        // which is found by walking every page.
        int sizeOfExistingList = detailStyleModelList.size();
        int itemsArrayListSize = 0;
        Iterator<List<DetailStyleModel>> dslm_iterator = _itemsArrayList.iterator();
        while(dslm_iterator.hasNext())
        {
            List<DetailStyleModel> tempList = dslm_iterator.next();
            Iterator<DetailStyleModel> detail_style_models = tempList.iterator();
            while (detail_style_models.hasNext())
            {
                DetailStyleModel detail_style_model = detail_style_models.next();
                itemsArrayListSize = itemsArrayListSize + 1;
            }
        }
        // An equal count means nothing new to show. For example, 8 incoming items against two full
        // pages return here. An empty incoming list with no pages shown also returns here.
        if (sizeOfExistingList == itemsArrayListSize)
        {
            return true;
        }

        // Shrinking is refused: 5 incoming items need 2 pages, and with 3 pages shown 2 - 3 is
        // negative, so false is returned and the pages stay as they are. An empty incoming list
        // with any page shown also stops here, so the rebuild never runs on an empty list.
        if ((desiredNumberOfPages - this.getCount()) < 0)
        {
            return false;
        }

        // Page count before the rebuild; full pages whose 1-based number j is above it are new and
        // are handed to addAll.
        int actualNumberOfPages = _itemsArrayList.size();

        // long_list is the page being filled, and tempItemsArrayList collects the rebuilt pages
        // until it replaces _itemsArrayList at the end.
        List<DetailStyleModel> long_list = new ArrayList<>();
        List<List<DetailStyleModel>> tempItemsArrayList =  new ArrayList<>();


        // i is the 1-based slot the next item takes within the current page (1 to 4), and j is the
        // 1-based number of the page being filled.
        int i=1;
        int j=0;
        Iterator<DetailStyleModel> detailStyleModels = detailStyleModelList.iterator();
        while (detailStyleModels.hasNext())
        {
            DetailStyleModel detailStyleModel = detailStyleModels.next();
            if (i == 1)
            {
                j= j + 1;
                // A fresh list object for each page, so a page already stored is never appended to
                // again.
                long_list = new ArrayList<>();
            }
            long_list.add(detailStyleModel);
            // After the fourth item the page is complete and stored, and i wraps to 1 so the next
            // item opens a new page.
            if (i == 4)
            {
                tempItemsArrayList.add(long_list);
                if (j > actualNumberOfPages)
                {
                    // long_list is a single page, not a collection of pages, so this call resolves
                    // to ArrayAdapter's varargs addAll(T...) and adds the whole page as one entry
                    // to the adapter's own store.
                    this.addAll(long_list);
                }
                i = 1;
            }
            else
            {
                i++;
            }
        }

        // An i other than 1 means the last page got fewer than four items; it is stored and passed
        // to addAll whatever its page number. Tracing 10 items with 2 pages shown: full pages are
        // built at j = 1 and j = 2, neither above 2, so only the trailing page of 2 goes through
        // addAll.
        if (i != 1)
        {
            tempItemsArrayList.add(long_list);
            this.addAll(long_list);
        }


        // Swapping the field rather than editing the old list is what makes getCount and getView
        // switch to the new pages.
        this._itemsArrayList = tempItemsArrayList;

        Log.d("new_we_bug", "actualNumberOfPages " + this.getCount());
        // Asks the list to redraw so that visible rows rebind from the new pages.
        this.notifyDataSetChanged();
        return true;
    }

    /**
     * Instantiate a View for the view
     *
     * @param position position of the list
     * @param convertView a potential view to be reused
     * @param parent viewgroup parent element
     * @return View created
     */
    @Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
        // Rows are recycled, so every branch below either sets or clears each slot's image and
        // both of its listeners. A slot left untouched would keep the image and handlers of the
        // page the row showed before.
        ViewHolder holder = null;

        View rowView = convertView;

        // A row is inflated and sized only when there is no view to reuse; a recycled row keeps
        // the height it got here.
        if (convertView == null)
        {
            //get main content's size
            View main_content = activity.getWindow().findViewById(android.R.id.content);

            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Height of the activity's content view, given to the row so that one page fills the
            // visible area.
            int newViewHeight = main_content.getHeight();

            rowView = inflater.inflate(R.layout.category_row, parent, false);


            // The LayoutParams that inflate gave the row from its parent are edited in place, and
            // the same height is also set as the row's minimum height.
            ViewGroup.LayoutParams params = rowView.getLayoutParams();
            params.height = newViewHeight;
            rowView.setLayoutParams(params);
            rowView.setMinimumHeight(newViewHeight);

            holder = new ViewHolder();
            holder.category_image1 = (ImageView) rowView.findViewById(R.id.image1);
            holder.category_image2 = (ImageView) rowView.findViewById(R.id.image2);
            holder.category_image3 = (ImageView) rowView.findViewById(R.id.image3);
            holder.category_image4 = (ImageView) rowView.findViewById(R.id.image4);

            holder.debug1 = (TextView) rowView.findViewById(R.id.debug1);
            holder.debug2 = (TextView) rowView.findViewById(R.id.debug2);
            holder.debug3 = (TextView) rowView.findViewById(R.id.debug3);
            holder.debug4 = (TextView) rowView.findViewById(R.id.debug4);

            {
                int screenHeight = ((MyActivity) _context).getWindowManager().getDefaultDisplay().getHeight();

                Resources r = _context.getResources();
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        screenHeight * 100 / 1280, r.getDisplayMetrics());
            }

            // The holder is stored on the row, so a recycled convertView skips the findViewById
            // lookups and takes the else branch.
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        try
        {
            // Page for this row; a position past the end of _itemsArrayList throws here, and the
            // outer catch blanks all four slots.
            final List<DetailStyleModel> curent4list = _itemsArrayList.get(position);

            // check image one
            {
                try
                {
                    // Slot 1. get(0) throws IndexOutOfBoundsException on an empty page, and the
                    // catch at the end of this block blanks the slot.
                    if (curent4list.get(0) != null)
                    {
                        // default image
                        if (curent4list.get(0).defaultImage != null)
                        {
                            // The item's defaultImage is preferred; without one, the else branch
                            // below falls back to the first entry of the item's images list.
                            Log.d("empty_place", "curent4list.get(0).defaultImage");
                            String url_image = curent4list.get(0).defaultImage.image;
                            try
                            {
                                // The debug text shows the sku only when a defaultSku exists and
                                // the word null otherwise. A NullPointerException anywhere in this
                                // try skips the image load and the tap listener, but the long-tap
                                // setup after it still runs.
                                holder.debug1.setText("styleNumber: " + curent4list.get(0).styleNumber + " sku: " + (curent4list.get(0).defaultSku != null ? curent4list.get(0).defaultSku.skunumber : null));
                                // Loads the image by URL into the slot, using options the activity
                                // builds with back_white.
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image1, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image1.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    // A tap hands the item to a new ProductViewPager: the style
                                    // number as text, the whole model serialized, and the owner id
                                    // when one is set.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(0).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(0));
                                    // Only this first slot skips a null id; slots 2 to 4 put the
                                    // id unconditionally.
                                    if (id != null)
                                    {
                                        bundle.putString("id_for_category_pager", id);
                                    }

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                // A long tap opens the delete dialog for index 0 of this page. The
                                // page list is captured here, so the dialog acts on the page as it
                                // was when the row was bound.
                                holder.category_image1.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(0, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                // Cleared rather than left alone, because a recycled row may still
                                // carry a long-tap listener from an earlier bind.
                                holder.category_image1.setOnLongClickListener(null);
                            }
                        }
                        // first image of the style
                        else
                        {
                            Log.d("empty_place", "curent4list.get(0).images.get(0).thumb");
                            // images.get(0) throws IndexOutOfBoundsException when the item has no
                            // images, which lands in the slot's catch and blanks the slot just
                            // like a missing item.
                            String url_image = curent4list.get(0).images.get(0).image;
                            try
                            {
                                holder.debug1.setText("styleNumber: " + curent4list.get(0).styleNumber + " sku: display first image");
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image1, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image1.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(0).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(0));
                                    if (id != null)
                                    {
                                        bundle.putString("id_for_category_pager", id);
                                    }

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image1.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(0, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image1.setOnLongClickListener(null);
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    // Blank slot: the placeholder drawable is shown and both listeners are
                    // removed, so a tap cannot open or delete an item from the page the row showed
                    // before.
                    holder.category_image1.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
                    holder.category_image1.setOnClickListener(null);
                    holder.category_image1.setOnLongClickListener(null);
                    try
                    {
                        holder.debug1.setText("index out of bounds");
                    }
                    catch (NullPointerException ee)
                    {

                    }
                    Log.d("empty_place", "called for image 1");
                }
            }

            // check image two
            {
                try
                {
                    // Slots 2 to 4 repeat the slot 1 logic with indexes 1, 2 and 3 and their own
                    // ImageView and debug view, so a change to one slot needs the same change in
                    // the others.
                    if (curent4list.get(1) != null)
                    {
                        // default image
                        if (curent4list.get(1).defaultImage != null)
                        {
                            Log.d("empty_place", "curent4list.get(1).defaultImage");
                            String url_image = curent4list.get(1).defaultImage.image;
                            try
                            {
                                holder.debug2.setText("styleNumber: " + curent4list.get(1).styleNumber + " sku: " + (curent4list.get(1).defaultSku != null ? curent4list.get(1).defaultSku.skunumber : null));
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image2, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image2.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(1).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(1));
                                    // Unlike slot 1, this slot puts the id into the Bundle even
                                    // when it is null.
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image2.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(1, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image2.setOnLongClickListener(null);
                            }
                        }
                        // first image of the style
                        else
                        {
                            Log.d("empty_place", "curent4list.get(1).images.get(0).thumb");
                            // Same fallback as slot 1: the first image of the style is used, or
                            // the slot is blanked if the item has none.
                            String url_image = curent4list.get(1).images.get(0).image;
                            try
                            {
                                holder.debug2.setText("styleNumber: " + curent4list.get(1).styleNumber + " sku: " + "display first image");
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image2, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image2.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(1).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(1));
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image2.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(1, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image2.setOnLongClickListener(null);
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    holder.category_image2.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
                    holder.category_image2.setOnClickListener(null);
                    holder.category_image2.setOnLongClickListener(null);
                    try
                    {
                        holder.debug2.setText("index out of bounds");
                    }
                    catch (NullPointerException ee)
                    {

                    }
                    Log.d("empty_place", "called for image 2");
                }
            }

            // check image three
            {
                try
                {
                    // Third slot; for a page of 2 items this get throws, and the catch at the end
                    // of this block blanks the slot.
                    if (curent4list.get(2) != null)
                    {
                        // default image
                        if (curent4list.get(2).defaultImage != null)
                        {
                            Log.d("empty_place", "curent4list.get(2).defaultImage");
                            String url_image = curent4list.get(2).defaultImage.image;
                            try
                            {
                                holder.debug3.setText("styleNumber: " + curent4list.get(2).styleNumber + " sku: " + (curent4list.get(2).defaultSku != null ? curent4list.get(2).defaultSku.skunumber : null));
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image3, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image3.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(2).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(2));
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image3.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(2, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image3.setOnLongClickListener(null);
                            }
                        }
                        // first image of the style
                        else
                        {
                            Log.d("empty_place", "curent4list.get(2).images.get(0).thumb");
                            // Again the first image of the style is used, and an item without
                            // images blanks the slot through the catch below.
                            String url_image = curent4list.get(2).images.get(0).image;
                            try
                            {
                                holder.debug3.setText("styleNumber: " + curent4list.get(2).styleNumber + " sku: " + "display first image");
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image3, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image3.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(2).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(2));
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image3.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(2, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image3.setOnLongClickListener(null);
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    holder.category_image3.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
                    holder.category_image3.setOnClickListener(null);
                    holder.category_image3.setOnLongClickListener(null);
                    try
                    {
                        holder.debug3.setText("index out of bounds");
                    }
                    catch (NullPointerException ee)
                    {

                    }
                    Log.d("empty_place", "called for image 3");
                }
            }

            // check image four
            {
                try
                {
                    // Fourth slot, filled only on full pages. Every page except the last is full
                    // after either regrouping, so only the last page can leave this slot blank.
                    if (curent4list.get(3) != null)
                    {
                        // default image
                        if (curent4list.get(3).defaultImage != null)
                        {
                            Log.d("empty_place", "curent4list.get(3).defaultImage");
                            String url_image = curent4list.get(3).defaultImage.image;
                            try
                            {
                                holder.debug4.setText("styleNumber: " + curent4list.get(3).styleNumber + " sku: " + (curent4list.get(3).defaultSku != null ? curent4list.get(3).defaultSku.skunumber : null));
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image4, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image4.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(3).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(3));
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image4.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(3, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image4.setOnLongClickListener(null);
                            }
                        }
                        // first image of the style
                        else
                        {
                            Log.d("empty_place", "curent4list.get(3).images.get(0).thumb");
                            String url_image = curent4list.get(3).images.get(0).image;
                            try
                            {
                                holder.debug4.setText("styleNumber: " + curent4list.get(3).styleNumber + " sku: " + "display first image");
                                ImageLoader.getInstance().displayImage(url_image, holder.category_image4, activity.getOptions(false, R.drawable.back_white));
                                holder.category_image4.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("styleNumber", "" + curent4list.get(3).styleNumber);
                                    bundle.putSerializable("detailStyleObject", curent4list.get(3));
                                    bundle.putString("id_for_category_pager", id);

                                    ProductViewPager productsFragment = new ProductViewPager();
                                    productsFragment.setArguments(bundle);

                                    download("nl-BE", adapter.id, productsFragment);
                                }
                                });
                            }
                            catch (NullPointerException e)
                            {
                            }
                            //delete on long click when not in normal category view
                            if (!activity.normal_category_views)
                            {
                                holder.category_image4.setOnLongClickListener(new View.OnLongClickListener()
                                {
                                    @Override
                                    public boolean onLongClick(View v)
                                    {
                                        deleteItemViewFromAccount(3, curent4list);
                                        return true;
                                    }
                                });
                            }
                            else
                            {
                                holder.category_image4.setOnLongClickListener(null);
                            }
                        }
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    holder.category_image4.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
                    holder.category_image4.setOnClickListener(null);
                    holder.category_image4.setOnLongClickListener(null);
                    Log.d("empty_place", "called for image 4");
                    try
                    {
                        holder.debug4.setText("index out of bounds");
                    }
                    catch (NullPointerException ee)
                    {

                    }
                }
            }

        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            // Used when the row's page itself is missing: all four slots get the placeholder and
            // lose both listeners. Slot errors are caught inside each slot's own block, so this
            // path is for a bad position.
            holder.category_image4.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
            holder.category_image3.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
            holder.category_image2.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
            holder.category_image1.setImageDrawable(activity.getResources().getDrawable(R.drawable.back_white));
            holder.category_image1.setOnClickListener(null);
            holder.category_image2.setOnClickListener(null);
            holder.category_image3.setOnClickListener(null);
            holder.category_image4.setOnClickListener(null);
            holder.category_image1.setOnLongClickListener(null);
            holder.category_image2.setOnLongClickListener(null);
            holder.category_image3.setOnLongClickListener(null);
            holder.category_image4.setOnLongClickListener(null);
        }

        return rowView;
    }


    /**
     * Asks for confirmation in a full-screen translucent dialog, then deletes index oneOutOfFour
     * of current4list from the wish list on the server. After a non-null response it removes the
     * item from the activity's flat list and regroups that whole list into pages of four, so later
     * items move up one slot. A null response changes nothing, and the loading indicator is hidden
     * in both cases.
     */
    private void deleteItemViewFromAccount(int oneOutOfFour, final List<DetailStyleModel> current4list)
    {
        //Logic for displaying the delete alert dialog

        final Dialog alert = new Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar);

        LayoutInflater li = activity.getLayoutInflater();

        // Inflated without a parent, because the Dialog takes the view as its content just below.
        View view = li.inflate(R.layout.dialog_delete, null, false);

        alert.setContentView(view);

        TextView text_to_ask = (TextView) view.findViewById(R.id.text_to_ask);
        // The question text is the translated label_delete value with a question mark appended.
        text_to_ask.setText(TranslationHelper.getTranslationValueForLabel(activity, "label_delete") + "?");
        SetFont.setFontGothamMedium(activity, text_to_ask);

        TextView positive_text = (TextView) view.findViewById(R.id.positive_text);
        SetFont.setFontGothamMedium(activity, positive_text);

        TextView negative_text = (TextView) view.findViewById(R.id.negative_text);
        SetFont.setFontGothamMedium(activity, negative_text);

        RelativeLayout negative_but = (RelativeLayout) view.findViewById(R.id.negative_but);
        RelativeLayout positive_but = (RelativeLayout) view.findViewById(R.id.positive_but);

        Animations.setPressedColorFeedback(negative_but, 0, 0xFFE0E0E0);
        Animations.setPressedColorFeedback(positive_but, 0, 0xFFE0E0E0);

        negative_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only closes the dialog; nothing is sent and the list is unchanged.
                alert.dismiss();
            }
        });

        positive_but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
                activity.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                // Both values are read from the page captured when the row was bound. The server
                // call identifies the item by its style number and colour id.
                String styleNumberToDelete = "" + current4list.get(oneOutOfFour).styleNumber;
                String colorIDToDelete = current4list.get(oneOutOfFour).colorID;

                // The loading indicator stays up until hideLoading runs in the callback.
                ConnectionManager.showLoading(activity, false);
                // All list and view changes in the callback go through runOnUiThread, since
                // Android views and the adapters behind them must be changed on the main thread.
                ConnectionManager.getInstance(activity).deleteWishList(activity, styleNumberToDelete, colorIDToDelete, new OnPostExecute() {
                    @Override
                    public void onPostExecute(String response) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response is treated as a failure: no toast and no list
                                // change, only the loading indicator is hidden.
                                if (response != null) {
                                    Log.d("wish_list_delete", "response from server is: " + response);
                                    Toast.makeText(activity, "Item deleted!", Toast.LENGTH_LONG).show();

                                    //remove the item from the activity's list
                                    CategoryAdapter adapter_to_be_changed = adapter;
                                    List<List<DetailStyleModel>> tempItemsArrayList = new ArrayList<List<DetailStyleModel>>();
                                    // List.remove(Object) drops the first element equal to this
                                    // item from the activity's list, which is the source the pages
                                    // are rebuilt from below.
                                    activity.detailStyleModelList.remove(current4list.get(oneOutOfFour));

                                    //make the new list inside adapter
                                    List<DetailStyleModel> detailStyleModels = activity.detailStyleModelList;
                                    List<DetailStyleModel> up_to_four = new ArrayList<DetailStyleModel>();
                                    // Same grouping as the rebuild method: j is the 1-based slot
                                    // of the next item, a new page starts when j is 1, and a page
                                    // is stored after its fourth item. With 7 items, one deletion
                                    // leaves 6, which gives pages of 4 and 2.
                                    int j = 1;
                                    Iterator<DetailStyleModel> detailStyleModel_iterator = detailStyleModels.iterator();
                                    while (detailStyleModel_iterator.hasNext()) {
                                        DetailStyleModel detailStyleModel = detailStyleModel_iterator.next();
                                        if (j == 1) {
                                            up_to_four = new ArrayList<DetailStyleModel>();
                                        }
                                        up_to_four.add(detailStyleModel);
                                        if (j == 4) {
                                            tempItemsArrayList.add(up_to_four);
                                            j = 1;
                                        } else {
                                            j++;
                                        }
                                    }

                                    // A final page of one to three items is stored here. A j of 1
                                    // means the last page was full or the list is empty, and an
                                    // empty list leaves no pages at all.
                                    if (j != 1) {
                                        tempItemsArrayList.add(up_to_four);
                                    }

                                    // Assigns the rebuilt pages to this adapter's field; the
                                    // redraw then rebinds the rows from them.
                                    _itemsArrayList = tempItemsArrayList;
                                    adapter_to_be_changed.notifyDataSetChanged();
                                }
                                // Runs whatever the response was, so the indicator does not stay
                                // up after a failed delete.
                                ConnectionManager.hideLoading();
                            }
                        });
                    }
                });
            }
        });

        // Listeners are attached before show, so both buttons work as soon as the dialog appears.
        alert.show();

    }

    //last page helpers
    public List<DetailStyleModel> getLastPage() {
        // Last page of _itemsArrayList; with no pages the index is -1 and get throws
        // IndexOutOfBoundsException.
        return _itemsArrayList.get(_itemsArrayList.size() - 1);
    }

    public void removeLastPage() {
        // Removes by value through List.remove(Object), so the first page equal by content to the
        // last one is the page that goes. With no pages, get(-1) throws IndexOutOfBoundsException.
        _itemsArrayList.remove(_itemsArrayList.get(_itemsArrayList.size() - 1));
    }

    //open the product pager
    private void download(final String locale, final String id, final ProductViewPager fragment)
    {
        // Opens the product pager by handing the fragment to the activity's replaceFragment.
        activity.replaceFragment(fragment);
    }


    @Override
    public int getCount()
    {
        // Page count, not item count: 10 items in pages of 4, 4 and 2 give 3 rows. Overridden so
        // the rows follow _itemsArrayList rather than the list ArrayAdapter was built with.
        return _itemsArrayList.size();
    }
}
