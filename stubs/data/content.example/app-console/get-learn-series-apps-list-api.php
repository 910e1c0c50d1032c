[
{"name": "Paper Crafts Course", "package_name": "height.increase.home.exercise"},
{"name": "Knitting Course", "package_name": "learn.knitting.course"}
]
