/*
 * Shows the no-data layout with a message picked from MainActivity.viewMode: one text for mode 0
 * and another for mode 1. The mode is read once, when the view is created, so a later mode change
 * needs a new view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;

public class EmptyStateFragment extends Fragment {
    View rootView;

    public EmptyStateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_nodata, container, false);


        TextView nodata =(TextView) rootView.findViewById(R.id.txtnodata);

        // Any other viewMode leaves the text that the layout itself defines.
        if(MainActivity.viewMode==0){
            nodata.setText("There is no Hidden Image..");
        }else if(MainActivity.viewMode==1){
            nodata.setText("There is no Memories..");
        }


        return rootView;
    }

}
