{
"festivalTopShow":true,
"festivalTop":{"Animation": false, "Gradient": "http://images.example/test.png", "BackgroundImage": "http://images.example/test.png", "MainImage": "http://images.example/test.png", "PremiumBackgournd": "http://images.example/test.png"},
"festivalCardShow":true,
"festivalCard":{"cardBackground": "http://images.example/test.png", "cardMainImage": "http://images.example/test.png", "cardHeadText": "Test Festival Head", "cardSubText": "Test Festival Sub", "type": "subSections", "CardData": {"name": "Test Festival Section", "image": "http://images.example/test.png", "short_description": "Test festival section description", "package_name": "test.festival.section"}}
}
