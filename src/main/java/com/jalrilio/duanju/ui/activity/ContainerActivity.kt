/*
 * A generic host screen: the title bar shows the passed title and closes the screen when tapped,
 * and initData builds the named fragment by reflection and places it in fl_container.
 */
package com.jalrilio.duanju.ui.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalrilio.duanju.R
import com.jalrilio.duanju.app.AppActivity

/** Hosts the fragment named by the "fragment" extra, with "bundle" as its arguments, under the "acvitity_title" title. */
class ContainerActivity : AppActivity() {

    override fun getLayoutId(): Int = R.layout.container_activity

    override fun initView() {
        findViewById<TextView>(R.id.tv_container_title).apply {
            text = intent.getStringExtra("acvitity_title")
            setOnClickListener { finish() }
        }
    }

    override fun initData() {
        // Without a fragment name the screen closes at once.
        val name = intent.getStringExtra("fragment") ?: return finish()
        // The class must be a Fragment with a no-argument constructor; otherwise this throws.
        val fragment = Class.forName(name).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = intent.getBundleExtra("bundle")
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }
}
