/*
 * Single-bit identifiers choosing the dialog AnnotatorDialogFactory.showDialog opens; unlisted
 * values get the default dialog.
 */
package oracle.ord.media.annotator.gui.dialogs;

public interface AnnotatorDialogFactoryConstants {

    // dialog identifiers for AnnotatorDialogFactory.showDialog
    static final int DLG_ID_NEW = 0x1;
    static final int DLG_ID_UPLOAD = 0x2;
    static final int DLG_ID_DEFAULT = 0x4;
    static final int DLG_ID_UPLOAD_WIZARD = 0x8;

}
