/*
 * Reuses TakePhotoActivity unchanged, except that it starts on camera index 1 and sends failures
 * to its own error logger.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import io.reactivex.functions.Consumer

/**
 * 单人规格用的相机：默认打开前置摄像头自拍，其余同 TakePhotoActivity。
 */
class QQTakePhotoActivity : TakePhotoActivity() {

    override val defaultCamera = 1
    override val errorLogger: Consumer<Throwable> = QQTakePhotoActivityErrorLogger
}
