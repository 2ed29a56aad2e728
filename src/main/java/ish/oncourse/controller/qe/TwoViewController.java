package ish.oncourse.controller.qe;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.view.ViewUtils;
import ish.view.components.ViewLine;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * EditController for QE controllers (with both detail and item state views)
 */
public abstract class TwoViewController<T extends PersistentObject> extends EditController<T> implements Transferable,
        DragSourceListener, DragGestureListener, DropTargetListener {
    private static final Logger logger = Logger.getLogger(TwoViewController.class);

    DragSource dragSource;

    DragGestureRecognizer dgr;

    private ViewLine lineView;

    /**
     * This field initializer runs before the constructor body, ahead of any setLineView call.
     */
    private DropTarget dropTarget = new DropTarget(getLineView(), this);

    /*
     * Data flavour for drag and drop members
     */
    public static final DataFlavor DATA_FLAVOUR = new DataFlavor(TwoViewController.class, "QETwoViewController");

    public static final DataFlavor[] SUPPORTED_FLAVOURS = { DATA_FLAVOUR };

    public TwoViewController(ViewController parent, CayenneContext context, T record, boolean newRecordCopy)
            throws IllegalStateException, NullPointerException {
        super(parent, context, record, newRecordCopy);
    }

    private DragSource getDragSource() {

        // One DragSource is created lazily and reused for this controller.
        if (dragSource == null) {

            dragSource = new DragSource();
        }

        return dragSource;
    }

    public void registerAsDragSource(Component c) {

        // Only move gestures start a drag, and this controller acts as both the gesture listener
        // and the transferable.
        this.getDragSource().createDefaultDragGestureRecognizer(c, DnDConstants.ACTION_MOVE, this);
    }

    /**
     * @return the LineView
     */
    public ViewLine getLineView() {
        return lineView;
    }

    /**
     * @param lineView the lineView to set
     */
    public void setLineView(ViewLine lineView) {
        this.lineView = lineView;
        // Registers this controller's listeners on the line view each time a line view is set.
        ViewUtils.registerCustomListeners(getLineView(), this);
    }

    /**
     * User has selected a tab on the Edit View. Used to set the line view as the quick enrol parent's editview. Thue
     * when the main quick enrol view is refreshed or when we change to another view on the edit view - we can select
     * this particular view controller's line view 'for free'
     */
    public abstract void select();

    @Override
    public void postValidationDelegate() {
        // Without a line view the validation message is skipped, but the superclass still runs.
        if (getLineView() != null) {
            getLineView().setValidationMessage(this.getValidationResult());
        }

        super.postValidationDelegate();
    }

    @Override
    public boolean cancelEditRecord(boolean removeLine) {
        // Only unsaved records are deleted from the context; an existing record is left as it is.
        if (getRecord().isNewRecord()) {
            getContext().deleteObjects(new PersistentObject[] { getRecord() });
        }

        return this.dispose();
    }

    /**
     * DATA_FLAVOUR is the only flavour, and getTransferData hands over the controller itself.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return SUPPORTED_FLAVOURS;
    }

    public boolean isDataFlavorSupported(DataFlavor aFlavour) {
        return TwoViewController.DATA_FLAVOUR.equals(aFlavour);
    }

    public Object getTransferData(DataFlavor aFlavour) throws UnsupportedFlavorException {
        if (isDataFlavorSupported(aFlavour)) {
            return this;
        } else {
            throw new UnsupportedFlavorException(aFlavour);
        }
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
    };

    public void dragEnter(DragSourceDragEvent dsde) {
    };

    public void dragExit(DragSourceEvent dse) {
    };

    public void dragOver(DragSourceDragEvent dsde) {
    };

    public void dropActionChanged(DragSourceDragEvent dsde) {
    };

    public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {

        // FIXME - use setDropHighlight instead
        getLineView().mouseClicked(new MouseEvent(getLineView(), 123, (new Date()).getTime(), 0, 0, 0, 0, false));

        // The snapshot is cropped from x=3 to a width of width - 20; for example, a 300-pixel line
        // gives a 280-pixel image. A line 20 pixels wide or narrower makes getSubimage throw.
        BufferedImage buf = new BufferedImage(getLineView().getWidth(), getLineView().getHeight(), BufferedImage.TYPE_INT_RGB);
        getLineView().paintComponents(buf.getGraphics());

        dragGestureEvent.startDrag(Cursor.getDefaultCursor(), buf.getSubimage(3, 0, buf.getWidth() - 20, buf.getHeight()), new Point(0,
                0), this, this);

    };

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {

    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

    }

    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {

    }

    public void dragExit(DropTargetEvent dropTargetEvent) {

    }

    public void drop(DropTargetDropEvent dropEvent) {
        // Every drop is rejected yet still reported complete, so no data is ever accepted here.
        dropEvent.rejectDrop();
        dropEvent.dropComplete(true);

        // FIXME - use setDropHighlight instead
        getLineView().setDropHighlight(false);
    }

    /**
     * Recursively enables/disables this controller and the line views of the supplied controller and it's child
     * controllers. Used to set the controllers'editviews read only when they are collapsed during course selection
     * 
     * @param enabled
     * @param children
     */
    public void setLineViewEnabled(boolean enabled, boolean children) {

        // The line view must already be set. Recursion only goes through children that are
        // TwoViewControllers, and each of those passes the flag further down.
        this.lineView.setEnabled(enabled);

        // check for child qetwoviewcontrollers and recurse
        if (children) {

            for (ViewController c : this.getChildControllers()) {

                if (c instanceof TwoViewController<?>) {
                    ((TwoViewController) c).setLineViewEnabled(enabled, children);
                }
            }
        }

    }

}
