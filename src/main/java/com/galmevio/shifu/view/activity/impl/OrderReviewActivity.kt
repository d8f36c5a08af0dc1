package com.galmevio.shifu.view.activity.impl

import androidx.appcompat.app.AppCompatActivity

/**
 * Opened by the order review notification with the extra order_id.
 */
class OrderReviewActivity : AppCompatActivity()
