{
"premiumIds":{"sixMonth": "6month_premium_ios4", "monthly": "monthly_premium_ios4", "lifetime": "rstream_premium__iap_ios4"},
"premiumIdsIntroductory":{"sixMonth": "6month_premium_introductory", "monthly": "monthly_premium_ios4", "lifetime": "rstream_premium__iap_ios4"},
"onboarding":"false",
"botName":"Remy",
"indtroductory":"false",
"coursesSupported":["en", "es"]
}
