package com.jalrilio.duanju.http.api

/**
 * desc:用户信息实体
 */

data class UserInfoBean(
    val app_id: String,        // 应用ID
    val channel_code: String,  // 渠道码
    val user_id: Int,          // 用户ID
    val nickname: String,      // 昵称
    val sex: Int,              // 性别
    val head_img: String,      // 头像
    val birthday: String,      // 生日
    val intro: String,         // 个人介绍
    val create_time: String,   // 注册时间
    val vip_level: Int,        // 会员等级
    val token: String,         // 令牌
    val login_type: Int,       // 登录方式
    val is_new: Int,           // 是否新用户
    val vip_validity: Long,    // 会员有效期
    val channel_1: String,     // 渠道1
    val channel_2: String,     // 渠道2
    val is_vip: Int,           // 是否VIP
    val vip_status: Int,       // VIP状态
    val status: Int,           // 账号状态
    val is_invited: Int,       // 是否受邀
    val total_gold_coin: Int,  // 累计金币
    val gold_coin: Int,        // 金币
    val total_give_coin: Int,  // 累计赠币
    val give_coin: Int,        // 赠币
    val invited_count: Int,    // 邀请数量
    val has_feedback: Int,     // 是否反馈
    val invited_reward: Int    // 受邀奖励
)
