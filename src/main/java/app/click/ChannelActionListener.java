package app.click;

import android.content.Context;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.avr.ui.ButtonColourMenu;
import app.avr.ui.LightSettingsPopup;
import app.state.NetworkState;

import java.util.List;

/**
 * Opens either the colour menu or the light settings for one row of NetworkState.groupList.
 */
public class ChannelActionListener implements View.OnClickListener {
        ComponentActivity activity;
        Context context;
        String name,subtitle;
        int index;
        int  position;
        String tag ="";
        int mode;
        int delay =0;
        String title;
        int rowIndex;
        List<Integer> colourList;
        /**
         * The label, name, subtitle, index, position, title and mode arguments are stored where
         * shown but not read by onClick.
         */
        public ChannelActionListener(ComponentActivity activity,Context context,String label,int index,String name,String subtitle,int position, int rowIndex,String title,int mode,List<Integer> colourList){
            this.index =index;
            this.context =context;
            this.name = name;
            this.position = position;
            this.subtitle = subtitle;
            this.mode = mode;
            this.title = title;
            this.activity = activity;
            this.colourList = colourList;

            this.rowIndex = rowIndex;

        }

        @Override
        public void onClick(View p1) {
            // The view's tag selects the action; untagged views do nothing.
            tag =(String)p1.getTag();
            if(tag  ==null){
                return;
            }
            // rowIndex must be a valid index into NetworkState.groupList or this throws.
            List<String> row = NetworkState.groupList.get(rowIndex);


            if(tag.equals("CLICKCOLOURPICKER")){
                new ButtonColourMenu().showMenu(activity, 0,context, rowIndex, colourList);
            }

            if(tag.equals("CLICKLIGHTSETTINGS")){
                new LightSettingsPopup().showSettings(activity,0,context,rowIndex);
            }




        }
    }
