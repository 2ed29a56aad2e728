package ish.oncourse.controller.entity;

import ish.common.types.AttachmentInfoVisibility;
import ish.common.types.KeyCode;
import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attachable;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.AttachmentInfoI;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.AttachmentInfoEditView;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.frame.IshFrame;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * <P> Edit controller for Attachment info.
 */
public class AttachmentInfoEditController extends EditController<AttachmentInfo> {

    private static final Logger logger = Logger.getLogger(AttachmentInfoEditController.class);

    /**
     * <P> ValueKey for the description property.
     */
    public final static String DESCRIPTION = "description" + "_prop";

    /**
     * <P> ValueKey for the locate file action.
     */
    public final static String LOCATE_FILE_ACTION = "file_locate";

    /**
     * <P> ValueKey for the save file action.
     */
    public final static String SAVE_FILE_ACTION = "file_save";

    /**
     * <P> ValueKey for the edit image action.
     */
    public final static String EDIT_IMAGE_ACTION = "edit_image";

    // whether this view should behave as profile picture only (with some disabled properties);
    private boolean profilePicOnly = false;

    /**
     * <P> Create an attachment info edit controller.
     * 
     * @param editContext the ObjectContext of the source object
     * @param attachmentInfo the source object
     * @param profilePicOnly the flag if this component runs in profile picture mode
     * @throws IllegalStateException if the editContext is not suitable
     * @throws NullPointerException if one of the arguments is null
     */
    public AttachmentInfoEditController(ViewController parentController, CayenneContext editContext, AttachmentInfo attachmentInfo,
            Boolean isTopLevel, boolean profilePicOnly) throws IllegalStateException, NullPointerException {
        this(parentController, editContext, attachmentInfo, isTopLevel);
        // The flag is set after the chained constructor returns, so any work done inside the base
        // constructor sees profilePicOnly as false.
        this.profilePicOnly = profilePicOnly;
    }

    /**
     * <P> Create an attachment info edit controller.
     * 
     * @param editContext the ObjectContext of the source object
     * @param attachmentInfo the source object
     * @throws IllegalStateException if the editContext is not suitable
     * @throws NullPointerException if one of the arguments is null
     */
    public AttachmentInfoEditController(ViewController parentController, CayenneContext editContext, AttachmentInfo attachmentInfo,
            Boolean isTopLevel) throws IllegalStateException, NullPointerException {
        super(parentController, editContext, attachmentInfo, isTopLevel);
    }

    /**
     * <P> Set a new attachment info object to edit.
     * 
     * @param attachmentInfo the new source object to edit
     */
    public void setRecord(final PersistentObjectI attachmentInfo, final boolean forceReload) {
        // The base class swaps the record first; the owner link below then attaches the new
        // record, not the previous one.
        super.setRecord(attachmentInfo, forceReload);

        // link the record to the owner object of the parent editor
        if (getParentController() instanceof EditController) {
            ((Attachable) getContext().localObject(((EditController) getParentController()).getRecord()))
                    .addToAttachmentInfos(getRecord());
            // Listeners bound to "attachmentInfos" must refresh because the owner's collection has
            // just grown.
            fireEvent(new CustomValueChangeEvent(this, "attachmentInfos"));
        }

        // fire event on new object
        updateTheImagePanel();
    }

    /**
     * <P> Check whether the mime type is an image.
     * 
     * @return boolean whether the mime type is an image
     */
    public boolean isImage() {
        // Only a mime type starting with "image/" counts; a null record or a null mime type yields
        // false.
        if (getRecord() != null && getRecord().getMimeType() != null && getRecord().getMimeType().startsWith("image/")) {
            return true;
        }
        return false;
    }

    /**
     * <P> Initialize the frame before display.
     * @see ish.oncourse.controller.EditController#init()
     */
    public void init() {
        keyCode = KeyCode.ATTACHMENT_INFO;
        setViewPanel(new AttachmentInfoEditView(this), "CONTROL_PANEL_EDIT");
        super.init();
        updateView();
    }

    /**
     * <P> Return the proposed frame title depending on the current record.
     * 
     * @see ish.oncourse.controller.EditController#getEntityName()
     * @return the proposed frame title
     */
    public String getEntityName() {
        if (isImage()) {
            return "Image ";
        } else {
            return "Attachment ";
        }
    }

    /**
     * <P> Get the Description for the current record.
     * 
     * @return the record description.
     */
    @Override
    public String getRecordDescription() {
        // A null name becomes empty, so an unnamed image reads "Image " with a trailing space.
        String desc = getRecord().getName();
        if (desc == null) {
            desc = "";
        }
        if (isImage()) {
            return "Image " + desc;
        } else {
            return "Attachment " + desc;
        }
    }

    /**
     * <p>
     * Enables/disables the save button
     * </p>.
     * 
     * @param b boolean
     */
    private void enableSaveButton(boolean b) {
        if (b) {
            // The numbers passed are access levels as understood by AccessRightsChangeEvent: 4
            // when the button is enabled, 1 when it is disabled.
            fireEvent(new AccessRightsChangeEvent(this, SAVE_FILE_ACTION, 4));
        } else {
            fireEvent(new AccessRightsChangeEvent(this, SAVE_FILE_ACTION, 1));
        }
    }

    public void setValueForKey(String value, Object key) {
        if ("this_object".equals(value) && key instanceof AttachmentInfo) {
            // Only the "this_object" key with an AttachmentInfo value switches the record; the
            // base class still receives every key afterwards.
            setRecord((AttachmentInfo) key);
        }
        super.setValueForKey(value, key);
    }

    public void valueChanged(CustomComponentInterface customComponent, Object value) {
        if (customComponent instanceof ClairvoyanceField && "this_object".equals(customComponent.getPropertyKey())) {
            if (value instanceof AttachmentInfo) {
                setRecord((AttachmentInfo) value, false);
            } else if (value == null || value instanceof String) {
                // we do not yet have a new object...
                if (!getRecord().isNewRecord()) {
                    // Typed text or a cleared field means a new record; one is created only when
                    // the current record is already persisted, so repeated typing reuses the same
                    // new object.
                    this.setRecord((AttachmentInfo) ((org.apache.cayenne.CayenneContext)getContext()).newObject(AttachmentInfo.class), false);
                }
                String displayFieldPropertyKey = ((ClairvoyanceField) customComponent).getDisplayFieldPropertyKey();
                // The typed value is stored on the record under the field's display property, for
                // example its name.
                getRecord().setValueForKey(displayFieldPropertyKey, value);
            }
            refreshCustomComponents(customComponent);
            processValidation();

        } else if (customComponent != null) {

            // large files cannot have their web visibility changed
            if ("isWebVisible".equals(customComponent.getPropertyKey()) && getRecord().getByteSize() != null
                    && getRecord().getByteSize() > 500 * 1024) {

                // images bigger than 500Kb are not replicated to the website
                if (getRecord().getMimeType() != null && getRecord().getMimeType().startsWith("image/")) {
                    getFrame().createModalDialog("Image files bigger than 500Kb cannot be replicated to the website");

                    // reset the checkbox to match the value of the object
                    fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));
                    return;

                    // other attachments bigger than 5Mb are not replicated to the website
                } else if (getRecord().getByteSize() > 5 * 1024 * 1024) {
                    getFrame().createModalDialog("Attachment files bigger than 5Mb cannot be replicated to the website");

                    // reset the checkbox to match the value of the object
                    fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));
                    return;
                }
            }
            super.valueChanged(customComponent, value);
        }
    }

    /**
     * <p>
     * Update the frame display depending on status of the attachment info.
     * </p>
     */
    public void updateView() {

        // Once content is loaded the record chooser is set to level 0 and the name becomes
        // editable, unless in profile picture mode, where the name is locked.
        if (this.getRecord().getAttachmentData().getContent() != null && this.getRecord().getAttachmentData().getContent().length > 0) {
            fireEvent(new AccessRightsChangeEvent(this, "this_object", 0));
            // if the profile picture only then the name should be locked - can't be changed
            if (!profilePicOnly) {
                fireEvent(new AccessRightsChangeEvent(this, "name", 4));
            } else {
                fireEvent(new AccessRightsChangeEvent(this, "name", 1));
            }
        } else {
            fireEvent(new AccessRightsChangeEvent(this, "this_object", 4));
            fireEvent(new AccessRightsChangeEvent(this, "name", 0));
        }

        if (this.isNewRecord()) {
            // disable save button if it's a new record
            enableSaveButton(false);
        } else {
            // enable save button if it's not a new record
            enableSaveButton(true);
        }
        // update the image panel to display the correct image
        if (!isNewRecord()) {
            // A new record has no stored preview yet, so the image panel is refreshed only for
            // persisted records.
            updateTheImagePanel();
        }
        refreshCustomComponents(this);
        processValidation();
    }

    /**
     * <P> Handle the locate file, save file and edit image actions.
     * 
     * @param actionEvent the action performed
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (LOCATE_FILE_ACTION.equals(actionEvent.getActionCommand())) {
            File selectedFile = SwingUtil.selectFileDialog(null, "Choose File", new String[] { "" });

            if (selectedFile != null && (!selectedFile.isDirectory())) {

                // fileChanged may replace the record with an existing one that has the same hash,
                // so updateView must run afterwards to reflect whichever record is now current.
                fileChanged(selectedFile);
                this.updateView();

                // getValueForKey will do all necessary processing
                fireEvent(new CustomValueChangeEvent(this, "name"));
            }
        } else if (SAVE_FILE_ACTION.equals(actionEvent.getActionCommand())
                || "image_double_clicked_action".equals(actionEvent.getActionCommand())) {

            // decide on the file type before saving
            // (makes the save file dialogue make more sense when saving includes an extension)
            String suggestedType = "";

            if (getRecord().getMimeType() == null) {
                suggestedType = "";
            } else if (getRecord().getMimeType().startsWith("image/")) {
                // Image types use their subtype as the extension, for example "image/png" gives
                // "png"; any other unlisted type gets no suggestion.
                suggestedType = getRecord().getMimeType().substring(getRecord().getMimeType().indexOf("/") + 1);
            } else if (getRecord().getMimeType().equals("application/msword")) {
                suggestedType = "doc";
            } else if (getRecord().getMimeType().equals("application/x-gzip")) {
                suggestedType = "gz";
            } else if (getRecord().getMimeType().equals("application/pdf")) {
                suggestedType = "pdf";
            } else if (getRecord().getMimeType().equals("application/txt")) {
                suggestedType = "txt";
            } else if (getRecord().getMimeType().equals("application/vnd.ms-excel")) {
                suggestedType = "xls";
            } else if (getRecord().getMimeType().equals("application/zip")) {
                suggestedType = "zip";
            } else if (getRecord().getMimeType().equals("application/vnd.ms-powerpoint")) {
                suggestedType = "pps";
            }

            File selectedFile = SwingUtil.saveFileDialog(null, "Choose location", getRecord().getName(), suggestedType);
            if (selectedFile != null) {
                try {
                    // Any IO failure is swallowed here; success is judged only by whether the file
                    // exists afterwards.
                    selectedFile.createNewFile();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(selectedFile);
                        fos.write(getRecord().getAttachmentData().getContent());
                    } catch (FileNotFoundException fileNotFound) {
                        // suppressed; reported below if the file does not exist
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } catch (IOException ioException) {
                    // suppressed; reported below if the file does not exist
                }

            }

            // A file that already existed before a failed write still counts as saved, because
            // only its existence is checked.
            if (selectedFile == null || (selectedFile != null && (!selectedFile.exists()))) {
                getFrame().createModalDialog("The file was not saved");
            }

        } else if (EDIT_IMAGE_ACTION.equals(actionEvent.getActionCommand())) {
            // image editing is not handled here
        } else {
            super.actionPerformed(actionEvent);
        }
    }

    /**
     * <p>
     * Update the record for a new file. Specifically set the file of the info.
     * </p>
     * <p>
     * <b>Pre: </b> file is not null.
     * </p>
     * 
     * @param newFile the new file selected
     */
    private void fileChanged(File newFile) {
        // calculate the hash
        String hash = null;
        try {
            // The hash identifies identical content, so a file uploaded before is reused instead
            // of stored again.
            hash = ResourcesUtil.hashFile(newFile);
        } catch (IOException e) {
            throw new RuntimeException("Can't calculate the hash code of file");
        }
        SelectQuery q = new SelectQuery(AttachmentInfo.class, ExpressionFactory.matchExp("hash", hash));
        List<AttachmentInfo> l = getContext().performQuery(q);
        // A stored match anywhere in the database becomes the current record, even if it belongs
        // to another owner.
        if (l.size() > 0) {
            setRecord(l.get(0));
        } else {
            boolean found = false;
            // check if we already have attachment info for this owner entity and file
            if (this.getParentController() instanceof EditController) {
                for (AttachmentInfoI a : ((Attachable) getContext().localObject(
                        ((EditController) getParentController()).getRecord()))
                        .getAttachmentInfos()) {
                    // Records the owner holds that are still unsaved are not returned by the
                    // query, so this loop catches duplicates attached earlier in the same edit
                    // session.
                    if ((hash != null && hash.equals(((AttachmentInfo) a).getHash()))) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                IshFrame.createGlobalModalDialog("This file is attached already", "Already attached", JOptionPane.INFORMATION_MESSAGE);
                return;
            } else {
                getRecord().setHash(hash);
                // now check the mime type of the file
                String mimeType = ResourcesUtil.getMimeType(newFile.getAbsolutePath());
                // if it's an image mime type, we need to check whether it's one of the supported image
                // types
                if (mimeType != null && mimeType.startsWith("image/") && !(mimeType.equals("image/jpeg")) && !(mimeType.equals("image/png"))
                        && !(mimeType.equals("image/gif")) && !(mimeType.equals("image/bmp"))) {
                    // The dialog falls back to the parent's frame when this controller has no
                    // frame of its own; the return leaves the hash set but no content.
                    if (getFrame() != null) {
                        getFrame().createModalDialog("These image types are currently not supported");
                    } else if (getParentController().getFrame() != null) {
                        getParentController().getFrame().createModalDialog("These image types are currently not supported");
                    }
                    return;
                }
                getRecord().getAttachmentData().setContent(newFile);
                // if profilePicOnly (can only add one profile image),
                // then call the name Profile picture
                if (profilePicOnly) {
                    getRecord().setName("Profile picture");
                }
                // if file bigger than 5 mb show a dialog, currently files this big are not supported
                if (getRecord().getByteSize() > 5 * 1024 * 1024) {
                    getParentController().getFrame().createModalDialog("Currently files over 5Mb in size are not supported");
                }

                // if the file is bigger than 1Mb do not replicate to website.
                if (getRecord().getByteSize() > 1024 * 1024) {
                    // set visibility to private
                    getRecord().setIsWebVisible(AttachmentInfoVisibility.PRIVATE);
                    fireEvent(new CustomValueChangeEvent(this, "isWebVisible"));
                }
            }
        }
        // These events run on every path that gets here, including a reused record, so content,
        // description and preview all stay in sync.
        fireEvent(new CustomValueChangeEvent(this, "attachmentData.content"));
        fireEvent(new CustomValueChangeEvent(this, DESCRIPTION));

        updateTheImagePanel();

        processValidation();
    }

    /**
     * <p>
     * Change the stuff inside the image panel, depending on whether it's a pdf, or just an image,
     * or whatever. Send the information to the attachmentContent entity, and the imagePanelProperty
     * will listen to it.
     * </p>
     */
    public void updateTheImagePanel() {

        if (getRecord().getMimeType() != null && getRecord().getMimeType().equals("application/pdf")) {

            // get pdf icon as image
            java.awt.Image theIcon = ResourcesUtil.imageIcon("/resources/images/pdficonbig.png").getImage();
            fireEvent(new CustomPropertyChangeEvent(this, "attachmentData.content", "replacement_image", theIcon));
        } else {
            // a null replacement image lets the panel show its normal content
            fireEvent(new CustomPropertyChangeEvent(this, "attachmentData.content", "replacement_image", null));
        }

        // in profile picture mode, once a picture is loaded the name remains locked
        if (profilePicOnly && getRecord() != null && getRecord().getByteSize() != null && getRecord().getByteSize() > 0) {
            // Level 1 locks the name field, matching the locked state set in updateView.
            fireEvent(new AccessRightsChangeEvent(this, "name", 1));
        }
    }

    /**
     * <P> Commit the changes in the object.
     * 
     * @return boolean true on success, false on failure
     */
    public boolean commitChanges(boolean frameAlive, ProgressComponent progressDisplay) {

        // The attachment is linked to its owner again just before commit, in case the record was
        // replaced after setRecord linked it.
        if (getRecord().isNewRecord() && getParentController() != null && getParentController() instanceof EditController) {
            // Add to the owner
            final Attachable owner = (Attachable) getContext().localObject(((EditController) getParentController()).getRecord());
            owner.addToAttachmentInfos(getRecord());
            fireEvent(new CustomValueChangeEvent(this, "attachmentInfos"));
        }

        return super.commitChanges(frameAlive, progressDisplay);
    }

    /**
     * <P> Perform local validation.
     * 
     * @return result of local validation
     */
    public ValidationResult performLocalValidation() {
        ValidationResult fr = super.performLocalValidation();

        // choosing a file is mandatory.
        if (isNewRecord()) {
            if (getRecord() == null || getRecord().getAttachmentData() == null || getRecord().getAttachmentData().getContent() == null
                    || getRecord().getAttachmentData().getContent().length == 0) {
                fr.addFailure(ValidationFailure.validationFailure(this, "name", "Please select a file."));
            } else {
                // getByteSize is compared against Integer.MAX_VALUE, so only content of 2 GB or
                // more fails here.
                if (getRecord().getByteSize() != null && getRecord().getByteSize() > Integer.MAX_VALUE) {
                    fr.addFailure(ValidationFailure.validationFailure(this, "name", "File too big"));
                }
            }

        }

        // The repaint makes validation markers appear right away.
        getFrame().repaint();

        return fr;
    }

    /**
     * <P> Override getValueForKey() method to return {@link #getByteSizeString(long)} for
     * DESCRIPTION property.
     * 
     * @see ish.oncourse.controller.EditController#getValueForKey(java.lang.String)
     */
    public Object getValueForKey(String key) {
        if (DESCRIPTION.equals(key)) {
            String result = null;
            if (getRecord() != null) {
                // Gives, for example, "image/png, 12 kb, 640x480"; with a null mime type the text
                // starts "Format not recognised".
                result = getRecord().getMimeType() == null ? "Format not recognised" : getRecord().getMimeType();
                if (getRecord().getByteSize() != null) {
                    result += ", " + getByteSizeString(getRecord().getByteSize());
                }
                if (isImage()) {
                    result += ", " + getRecord().getPixelWidth() + "x" + getRecord().getPixelHeight();
                }
            }
            return result;
        }
        return super.getValueForKey(key);
    }

    /**
     * <P> Return the string representing the number of bytes of data.
     */
    public String getByteSizeString(long bytes) {
        // Sizes are divided by 1024 and truncated: 1536 bytes shows "1 kb" and 5242880 shows "5
        // Mb".
        if (bytes < 1024) {
            return bytes + " b";
        } else if (bytes < 1024 * 1024) {
            return (bytes / 1024) + " kb";
        } else if (bytes < 1024 * 1024 * 1024) {
            return (bytes / (1024 * 1024)) + " Mb";
        } else {
            return (bytes / (1024 * 1024 * 1024)) + " Gb";
        }
    }

    /**
     * <P> Set whether the editor runs in the profile picture only mode.
     * 
     * @param profilePicOnly the new flag value
     */
    public void setProfilePicOnly(boolean profilePicOnly) {
        this.profilePicOnly = profilePicOnly;
        // change the preview
        updateTheImagePanel();
    }

    /**
     * <P> Retrieve the flag value, whether the editor opened in the profile picture only mode.
     * 
     * @return the flag value
     */
    public boolean getProfilePicOnly() {
        return profilePicOnly;
    }

    /**
     * <P> Set the current attachment info record to edit and delete the current attachment data if it is new.
     * 
     * @param attachmentInfo the new record to edit.
     */
    public void setRecord(PersistentObjectI attachmentInfo) {
        // Unsaved attachment data belonging to the record being left is deleted, so it is not
        // committed as an orphan.
        if ((getRecord() != null) && (getRecord().getAttachmentData() != null) && getRecord().getAttachmentData().isNewRecord()) {
            getContext().deleteObjects(getRecord().getAttachmentData());
        }
        super.setRecord(attachmentInfo);
    }
}
