{
"festivalTopShow":true,
"festivalTop":{"Animation": true, "Gradient": "http://images.example/banner.png", "BackgroundImage": "http://images.example/banner.png", "MainImage": "http://images.example/placeholder.png", "PremiumBackgournd": "http://images.example/banner.png"},
"festivalCardShow":true,
"festivalCard":{"cardBackground": "http://images.example/banner.png", "cardMainImage": "http://images.example/placeholder.png", "cardHeadText": "Spring Craft Week", "cardSubText": "Paper flowers, wreaths and gifts to make at home", "type": "subSections", "CardData": {"name": "Spring Decorations", "image": "http://images.example/placeholder.png", "short_description": "Bright paper garlands and wreaths for the season.", "package_name": "learn.spring.decor"}}
}
