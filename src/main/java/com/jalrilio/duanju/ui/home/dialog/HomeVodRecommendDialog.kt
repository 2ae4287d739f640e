/*
 * Shows a bottom-anchored, full-width dialog with a horizontal ViewPager2 gallery of recommended
 * series, each page able to play a preview through one shared SinglePlayerRecommendManager.
 * onCreate binds the views, builds the list and adapter, then registers a page callback and jumps
 * to the adapter's start position. Each page selection maps the adapter position to a list index
 * and, on the next frame, plays the visible holder and refreshes the title and theme labels.
 * Leave, back and play all dismiss the dialog and finish the host activity. Play, or a tap on a
 * page, also opens HomeVodDetailActivity for that item.
 */
package com.jalrilio.duanju.ui.home.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.StringUtils
import com.jalrilio.duanju.R
import com.jalrilio.duanju.ui.home.adapter.ImagePagerAdapter
import com.jalrilio.duanju.ui.home.bean.VodRecommendBean
import com.jalrilio.duanju.ui.home.detail.HomeVodDetailActivity
import com.jalrilio.duanju.ui.home.view.recommend.SinglePlayerRecommendManager
import com.jalrilio.duanju.ui.home.widget.viewpage2.Gallery3DPageTransformer

/**
 * The host activity is finished whenever the dialog closes through its own buttons, the back key
 * or a page tap, so the dialog and that screen end together.
 */
class HomeVodRecommendDialog(
    private val mContext: Context,
    var activity: Activity
) : AppCompatDialog(mContext, R.style.dialog_center), View.OnClickListener {


    private var viewPager      : ViewPager2?      = null

    private var tvTitle        : TextView?        = null
    private var btLeave        : TextView?        = null
    private var btPlay         : TextView?        = null
    private var tvLabel        : LinearLayout?    = null
    private var adapter        : ImagePagerAdapter? = null
    /**
     * Created in initView before loadData, because the adapter constructor dereferences it with
     * !!.
     */
    var playerManager  : SinglePlayerRecommendManager?  = null

    /**
     * List index of the page whose title, labels and player are shown. It starts as the adapter's
     * start position and afterwards is only changed inside the posted block of onPageSelected,
     * which is also the index btPlay opens.
     */
    private var currentPosition: Int = 0

    private var recyclerView   : RecyclerView? = null
    /**
     * Holder currently playing, kept so the next refresh can pass it back to the adapter through
     * showHolder.
     */
    private var currentHolder  : ImagePagerAdapter.ImageViewHolder? = null

    var currentView : View?            = null

    /**
     * The same list instance is handed to the adapter, so its indices line up with realPosition
     * results.
     */
    private var recommendList: ArrayList<VodRecommendBean> = arrayListOf()

    /**
     * 转换真实位置
     */
    private fun realPosition(position: Int): Int {
        if (recommendList.size == 0) {
            return 0
        } else {
            // Adding the size before the second modulo keeps negative positions in range. With 8
            // items, position 9 gives (1+8)%8 = 1 and position -1 gives (-1+8)%8 = 7.
            return (position % recommendList.size + recommendList.size) % recommendList.size;
        }
    }

    /**
     * 获取当前真实位置
     */
    fun getCurrentPageIndex(): Int {
        // Needs onCreate to have run, since viewPager is dereferenced with !!.
        return realPosition(viewPager!!.currentItem)
    }

    /**
     * 获取推荐数量
     */
    fun getRecommendCount(): Int {
        return recommendList.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = View.inflate(mContext, R.layout.pop_layout_home_vod_recommend, null)
        // Views are bound before initView because loadData and initPlayer both work on viewPager
        // and the adapter.
        findViews(contentView)
        setContentView(contentView)
        initView()
        initWindow()
    }

    fun initView(){

        playerManager = SinglePlayerRecommendManager(mContext)
        // loadData must run before initPlayer, which reads the adapter it creates.
        loadData()
        initPlayer()

    }

    fun findViews(view: View) {
        viewPager  = view.findViewById(R.id.viewPager2)

        tvTitle    = view.findViewById(R.id.tv_title)
        tvLabel    = view.findViewById(R.id.ll_label)
        btLeave    = view.findViewById(R.id.btLeave)
        btPlay     = view.findViewById(R.id.btPlay)

        btLeave?.setOnClickListener(this)
        btPlay?.setOnClickListener(this)

    }

    private fun loadData(){
        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_460/cover.jpg",1,17790,"https://videos.example/series/id_460/translated/pt/1.mp4","https://images.example/series/id_460/thumbs/1.jpg",
             "第1集","Asas de Fogo: O Matador de Dragões é Meu Ex-Amante",29124,"","","",23860,
             "Traição,Amor cruel,Vingança",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_68/cover.jpg",1,17790,"https://videos.example/series/id_68/translated/pt/1.mp4","https://images.example/series/id_68/thumbs/1.jpg",
            "第1集","Quebrando o acordo com o Bad Boy do Hóquei [dublado]",29124,"","","",23860,
            "Romance,Ceo tirano,Traição,Casamento Forçado",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_914/cover.jpg",1,17790,"https://videos.example/series/id_914/translated/pt/1.mp4","https://images.example/series/id_914/thumbs/1.jpg",
            "第1集","Vá Torcer, Bebê! [dublado]",29124,"","","",23860,
            "",354,"Amor cruel,Ceo tirano,Vingança,Romance",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_102/cover.jpg",1,17790,"https://videos.example/series/id_102/translated/pt/1.mp4","https://images.example/series/id_102/thumbs/1.jpg",
            "第1集","O Ajustador [dublado]",29124,"","","",23860,
            "Crime,Conflitos de Família,Casamento Forçado",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_852/cover.jpg",1,17790,"https://videos.example/series/id_852/translated/pt/1.mp4","https://images.example/series/id_852/thumbs/1.jpg",
            "第1集","Tirar as Notas, Acertar as Contas [dublado]",29124,"","","",23860,
            "Ceo tirano,Vingança,Traição",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_182/cover.jpg",1,17790,"https://videos.example/series/id_182/translated/pt/1.mp4","https://images.example/series/id_182/thumbs/1.jpg",
            "第1集","Um Encontro Predestinado",29124,"","","",23860,
            "Vingança,Romance Doce,Criativo",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(82,"https://images.example/series/id_175/cover.jpg",1,17790,"https://videos.example/series/id_175/translated/pt/1.mp4","https://images.example/series/id_175/thumbs/1.jpg",
            "第1集","Contrato Doce com o Chefão da Máfia",29124,"","","",23860,
            "Identidade Oculta,Vingança,Traição",354,"",1,1,1,1,1))

        recommendList.add(VodRecommendBean(70,"https://images.example/series/id_1766/cover.jpg",1,21327,"https://videos.example/series/id_1766/translated/pt/1.mp4","https://images.example/series/id_1766/thumbs/1.jpg",
            "第1集","Quedar-se de Vontade no Nosso Carma",28198,"","Ronaldo é um mafioso que promete casar com outra mulher por gratidão, mas um vidente avisa: ele trará má sorte à família. Para enganar o destino, ele se casa rápido com Andréia. Mas ela é tão amorosa que ele se apaixona, mesmo escondendo seu amor. Quando Andréia morre no parto, Ronaldo descobre a verdade: quem salvou sua vida sempre foi ela! Anos depois, eles se reencontram e ele jura não perdê-la outra vez.","Moderno,Família,Urbano",114205,
            "Casamento Forçado,Romance,Vingança",1656,"",0,0,2,2,1))

        // Keeping two pages on each side in memory lets the neighbouring cards appear beside the
        // current one under the 3D transformer.
        viewPager?.apply {
            //设置样式
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            //预加载
            offscreenPageLimit = 2
            //3D效果
            setPageTransformer(Gallery3DPageTransformer())
        }
        adapter = ImagePagerAdapter(mContext,recommendList,playerManager!!)
        viewPager?.adapter = adapter
        // A page tap closes the dialog and its activity first, then opens the detail screen with
        // that item's id and show_collection_id.
        adapter?.itemClickListener = object : ImagePagerAdapter.onItemClickListener{
            override fun onItemClick(item: VodRecommendBean) {
                dismiss()
                activity.finish()
                HomeVodDetailActivity.start(mContext, item.id,true,item.show_collection_id,0,true,false)
            }

        }
    }

    private fun initWindow(){

        window?.setGravity(Gravity.BOTTOM)
        window?.setClipToOutline(false) // 确保没有裁剪
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window!!.attributes
        // Clearing every flag drops all window flags the dialog started with, leaving only the
        // size and gravity set here.
        lp.flags = 0
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        setCancelable(true)
        // Back can still close the dialog, but a touch outside it does nothing.
        setCanceledOnTouchOutside(false)

    }

    fun initPlayer(){
        viewPager?.apply {
            //监听滚动事件
            registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        val newPos = realPosition(position)
                        // Ignores a selection that maps to the index already shown, so
                        // re-selecting the same item does not restart playback.
                        if (newPos == currentPosition) return

                        viewPager?.apply {
                            // Posting defers the refresh until the pager has laid out the selected
                            // page, so findViewHolderForAdapterPosition can return its holder.
                            post {
                                currentPosition = newPos
                                refreshCurrentHolder(newPos)
                                updateTheme(newPos)
                            }
                        }
                        Log.i("RecommendDialog","位置："+newPos)
                    }
                }
            )
        }

        // ViewPager2 hosts its pages in a RecyclerView that is its first child; the cast throws if
        // that ever changes.
        recyclerView = viewPager?.getChildAt(0) as RecyclerView
        //以适配器给出的起始位置作为开始
        currentPosition = adapter!!.getStartPosition()
        Log.i("RecommendDialog","开始位置："+currentPosition)
        // The callback is registered first, so this jump fires onPageSelected. Its position maps
        // to an index other than the start value unless the list has one item, and that plays the
        // first page and fills the title.
        viewPager?.setCurrentItem(currentPosition+1,false)

    }

    /**
     * 刷新view
     */
    fun refreshCurrentHolder(position: Int){

        adapter?.showHolder(currentHolder)
        // Lookup uses the raw adapter position, not the list index. If the page is not laid out
        // yet the result is null and nothing plays.
        currentHolder = recyclerView?.findViewHolderForAdapterPosition(viewPager!!.currentItem) as? ImagePagerAdapter.ImageViewHolder
        Log.i("RecommendDialog","获取到的："+currentHolder+"--"+viewPager!!.currentItem+"---"+position)


        currentHolder?.let {
            // position is the list index, so the adapter plays that item's preview inside the
            // holder found for the raw pager position.
            adapter?.playRecommend(position, currentHolder!!)
        }

    }

    fun updateTheme(position: Int) {
        tvTitle?.text = recommendList[position].vod_name
        tvLabel?.removeAllViews()
        // An empty theme (StringUtils.isEmpty is true) shows no labels.
        if (!StringUtils.isEmpty(recommendList[position].theme)) {
            // Each comma-separated piece becomes one label; "Traição,Amor cruel,Vingança" inflates
            // three views.
            for (item in recommendList[position].theme.split(",").toList()) {
                // Inflating with a null parent ignores the item layout's root params, so the
                // LinearLayout gives each label its default params.
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_detail_recommend_theme, null)
                view.findViewById<TextView>(R.id.tv_name).text = item
                tvLabel?.addView(view)
            }
        }
    }

    override fun onBackPressed() {
        // For a cancelable dialog the default back handling already dismisses it; the extra
        // dismiss then closes the host activity as well.
        super.onBackPressed()
        Log.i("RecommendDialog","进入111onBackPressed")
        dismiss()
        activity.finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btLeave -> {

                dismiss()
                activity.finish()
            }

            R.id.btPlay -> {

                dismiss()
                activity.finish()
                // Uses currentPosition, so a tap made between a swipe and its posted refresh opens
                // the previously shown item.
                HomeVodDetailActivity.start(mContext, recommendList[currentPosition].id,true,recommendList[currentPosition].show_collection_id,0,true,false)
            }
        }
    }



}
