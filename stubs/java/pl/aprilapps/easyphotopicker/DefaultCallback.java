// Small replacement for EasyImage's DefaultCallback (pl.aprilapps:easyimage is not served at a
// version that fits): the picker callbacks, with a cancel that does nothing unless overridden.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
