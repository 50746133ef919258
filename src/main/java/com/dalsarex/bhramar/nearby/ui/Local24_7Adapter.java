/*
 * Binds a list of Local24_7 items to rows showing an image, a name and a description.
 */
package com.dalsarex.bhramar.nearby.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarex.bhramar.R;
import com.dalsarex.bhramar.nearby.model.Local24_7;

import java.util.ArrayList;

public class Local24_7Adapter extends ArrayAdapter<Local24_7> {
   Activity activity;
   ArrayList<Local24_7> array;
   
   public Local24_7Adapter(Activity activity, ArrayList<Local24_7> array) {
      // The list is held in a field instead of being passed to the base adapter, so getCount must
      // read its size from there.
      super(activity, android.R.layout.simple_list_item_1);
      this.activity = activity;
      this.array = array;
   }

   public int getCount() {
      return array.size();
   }   
   
   /**
    * A new row is inflated for each call and convertView is not reused; any failure is rethrown
    * with the row's position.
    */
   public View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout layout1 = null;
      try {
      Local24_7 hotel = (Local24_7) array.get(position);
      LayoutInflater inflater = activity.getLayoutInflater();
      layout1 = (RelativeLayout) inflater.inflate(R.layout.detail_list,null);
      Bitmap image = BitmapFactory.decodeResource(activity
            .getResources(), hotel.getImageId());

      ImageView imageView = (ImageView)layout1.findViewById(R.id.imagename);
      imageView.setImageBitmap(image);
      
      TextView textName = (TextView)layout1.findViewById(R.id.textName);
      textName.setText(hotel.getName());
      
      TextView textDescription = (TextView)layout1.findViewById(R.id.textDescription);
      textDescription.setText(hotel.getDescription());
      } catch(Exception e) {
         throw new RuntimeException("Failed to build row at position " + position, e);
      }

      return layout1;      
   }
}
