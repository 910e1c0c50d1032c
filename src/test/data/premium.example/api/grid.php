{
"premiumIds":{"sixMonth": "test_premium_sixmonth", "monthly": "test_premium_monthly", "lifetime": "test_premium_lifetime"},
"premiumIdsIntroductory":{"sixMonth": "test_premium_sixmonth_intro", "monthly": "test_premium_monthly_intro", "lifetime": "test_premium_lifetime_intro"},
"onboarding":"false",
"botName":"TestBot",
"indtroductory":"true",
"coursesSupported":["en", "fi"]
}
