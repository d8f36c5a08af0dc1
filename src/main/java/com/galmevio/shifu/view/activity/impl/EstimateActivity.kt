package com.galmevio.shifu.view.activity.impl

import androidx.appcompat.app.AppCompatActivity

/**
 * Opened by the order notification with the extras order=click and order_id.
 */
class EstimateActivity : AppCompatActivity()
