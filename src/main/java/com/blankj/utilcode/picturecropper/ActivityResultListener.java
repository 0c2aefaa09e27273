package com.blankj.utilcode.picturecropper;

import android.content.Intent;

/**
 * Implemented by PictureCropper so TakePhotoFragment can forward activity results to it.
 */
interface ActivityResultListener {

    /**
     * Receives an activity result forwarded by the hosting fragment.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
