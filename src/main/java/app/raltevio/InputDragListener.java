package app.raltevio;

import android.view.DragEvent;
import android.view.View;

import com.ixveren.myav.MyAV;

/**
 * Lets an input key be dragged onto another one: a long press starts the drag and the drop swaps
 * the two inputs. The keys' tags carry their input's list index before the first "-" that follows
 * a number (InputRowBuilder: action, index, "-", tag).
 */
public class InputDragListener implements View.OnLongClickListener, View.OnDragListener {

    @Override
    public boolean onLongClick(View view) {
        return view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
    }

    @Override
    public boolean onDrag(View target, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            View dragged = (View) event.getLocalState();
            int src = inputIndex(dragged);
            int dest = inputIndex(target);
            if (dragged != target && src >= 0 && dest >= 0) {
                new InputManager().swapInputs(MyAV.mainActivity, target.getContext(), dest, src);
            }
        }
        return true;
    }

    private int inputIndex(View view) {
        String index = MyAV.regexFind("\\d+(?=-)", (String) view.getTag());
        return index == null ? -1 : Integer.parseInt(index);
    }
}
