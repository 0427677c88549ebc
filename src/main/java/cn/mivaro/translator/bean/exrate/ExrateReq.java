package cn.mivaro.translator.bean.exrate;

import cn.mivaro.translator.annotation.RequestObject;

/**
 * The full address is hwUrl plus hwPath. It is sent as a get request. Since havePara is false, no
 * request parameters are declared here, even though the list below names one String per currency
 * code. Each currency code here should have a field of the same name in ExrateResp.
 */
@RequestObject(hwUrl="http://app-cdn.rates.example",hwPath="/api/currency",requestType="get",havePara = false)
public class ExrateReq {
/**
 * 汇率接口
USD美元
CNY离岸人民币
HKD港币
JPY日元
TWD台币
AUD澳币
CAD加元
GBP英镑
THB泰铢
KRW韩元
PHP菲律宾比索
CHF瑞士法郎
SGD新加坡元
MYR马来西亚元
NZD新西兰元
RUB俄罗斯卢布
TRY土耳其里拉
INR印度卢比
HUF匈牙利福林
SEK瑞典克郎
MXN墨西哥比塞塔
DKK丹麦克郎
BRL巴西雷阿尔
NOK挪威克郎
NPR尼泊尔卢比
IDR印尼盾
QAR卡塔尔里亚尔
AED阿联酋迪拉姆
VND越南盾
ZAR南非兰特
UAH乌克兰格里夫纳
MMK缅甸元
MNT蒙古图格里克
MVR马尔代夫拉菲亚
FJD斐济元
LKR斯里兰卡卢比
BTN不丹努尔特鲁姆
LAK老挝基普
LTL立陶宛立特
ARS阿根廷比索
EGP埃及镑
KES肯尼亚先令
MAD摩洛哥迪拉姆
ILS以色列谢客尔
NIS以色列新谢客尔
MOP澳门元
EUR欧元
 参数 {
USD=<String>
CNY=<String>
HKD=<String>
TWD=<String>
JPY=<String>
AUD=<String>
CAD=<String>
GBP=<String>
THB=<String>
KRW=<String>
PHP=<String>
CHF=<String>
SGD=<String>
MYR=<String>
NZD=<String>
RUB=<String>
TRY=<String>
INR=<String>
HUF=<String>
SEK=<String>
MXN=<String>
DKK=<String>
BRL=<String>
NOK=<String>
NPR=<String>
IDR=<String>
QAR=<String>
AED=<String>
VND=<String>
ZAR=<String>
UAH=<String>
MMK=<String>
MNT=<String>
MVR=<String>
FJD=<String>
LKR=<String>
BTN=<String>
LAK=<String>
LTL=<String>
ARS=<String>
EGP=<String>
KES=<String>
MAD=<String>
ILS=<String>
NIS=<String>
MOP=<String>
EUR=<String>（所有请求参数均为String类型）
}
 * */
}
